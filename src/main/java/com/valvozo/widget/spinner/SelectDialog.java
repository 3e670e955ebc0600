/*
 * Builder.create inflates the dialog, fills its title and message, and wires the list and both
 * buttons. setArray uses the list assigned in create, so it must be called afterwards. setButton
 * names the ButtonSpinner that receives the chosen position.
 */
package com.valvozo.widget.spinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.android.lib.R;

/**
 * 选择对话框：列出ButtonSpinner的选项，点中一项即告诉按钮并关闭。
 * Title, message and the two buttons come from the Builder.
 */
public class SelectDialog extends Dialog {

	ListView list;
	ButtonSpinner button;

	public SelectDialog(Context context) {
		super(context);
	}

	public void setArray(String[] items) {
		// A null array shows an empty list instead of passing null to the adapter.
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.select_spinner_item, R.id.text1,
				items == null ? new String[0] : items));
	}

	public void setButton(ButtonSpinner b) {
		button = b;
	}

	public static class Builder {
		Context context;
		String title;
		String message;
		String negativeText;
		String positiveText;
		DialogInterface.OnClickListener negativeListener;
		DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener l) {
			negativeText = text;
			negativeListener = l;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener l) {
			positiveText = text;
			positiveListener = l;
			return this;
		}

		public SelectDialog create() {
			final SelectDialog d = new SelectDialog(context);
			// Window features must be requested before setContentView adds content, or Android
			// throws.
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.select_dialog);
			((TextView) d.findViewById(R.id.title)).setText(title);
			((TextView) d.findViewById(R.id.message)).setText(message);
			d.list = (ListView) d.findViewById(R.id.spinner_list);
			d.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog closes before the button is told. With no button set, a tap only
					// closes the dialog.
					d.dismiss();
					if (d.button != null)
						d.button.onItemSelected(position);
				}
			});
			// Both buttons are bound the same way; a button whose text was never set stays hidden.
			bind(d, (Button) d.findViewById(R.id.negativeButton), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			bind(d, (Button) d.findViewById(R.id.positiveButton), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			return d;
		}

		// a button without text stays hidden
		void bind(final SelectDialog d, Button b, String text, final DialogInterface.OnClickListener l, final int which) {
			if (text == null) {
				b.setVisibility(View.GONE);
				return;
			}
			b.setText(text);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button tap does not dismiss the dialog. The listener gets the dialog and
					// BUTTON_NEGATIVE or BUTTON_POSITIVE, so it can close the dialog itself. With
					// a null listener the button does nothing.
					if (l != null)
						l.onClick(d, which);
				}
			});
		}
	}
}
