/*
 * Shows a list of left messages and their replies by reusing the function item list with the
 * function name "leavemessage" and the filter hidden. The title bar's right button opens a new
 * ColumnActivity with {"function":401} and waits for its result under request code 1000.
 * bindItemView builds each row's views once per holder and fills them from the message JSON.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_LeaveMessage extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {
	public CV_LeaveMessage(Context context) {
		super(context);
	}

	public CV_LeaveMessage(Context context, AttributeSet attrs) {
		super(context, attrs);

		functionName = "leavemessage";

		filter.setVisibility(View.GONE);

		listView.setListMode(0);
		// Must follow the functionName assignment above, since the list is set up with that name.
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);

		tb.title().setText("留言");

		tb.right().setVisibility(View.VISIBLE);
		tb.right().setText("发表留言");
		tb.right().setPadding(10, 0, 10, 0);
		tb.right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View vh) {
				Intent i = new Intent();
				try {
					JSONStringer js = new JSONStringer();
					// Builds {"function":401} and passes it as the "json_object" extra.
					js.object().key("function").value(401).endObject();

					i.putExtra("json_object", js.toString());
				} catch (Exception e) {
				}
				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 1000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public int getFilterButtonCount() {
		return 0;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return null;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx) {
		return null;
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// The holder is filled once, in a fixed order: user name, time, text, reply box, reply
		// time, reply text; the indices below depend on that order.
		if (vh.objects.isEmpty()) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			LinearLayout v = (LinearLayout) vi.inflate(R.layout.listitem_leavemessage_item, null, false);
			vh.objects.add(v.findViewById(R.id.itemUserName));
			vh.objects.add(v.findViewById(R.id.itemTime));
			vh.objects.add(v.findViewById(R.id.itemText));
			vh.objects.add(v.findViewById(R.id.itemReTextBox));
			vh.objects.add(v.findViewById(R.id.itemReTime));
			vh.objects.add(v.findViewById(R.id.itemReText));
			vh.layout.addView(v);
		}

		try {
			// Both times are read as epoch milliseconds. "retime" is read only when a reply exists.
			Date dt = new Date(js.getLong("createtime"));
			// Times are shown as "yyyy-MM-dd HH:mm" in the device's default time zone. Any missing
			// key ends the binding at that point without an error.
			SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			((TextView) vh.objects.get(0)).setText(js.getString("username"));
			((TextView) vh.objects.get(1)).setText("发布于:" + ff.format(dt));
			((TextView) vh.objects.get(2)).setText(js.getString("shortcontent"));

			// An empty "recontent" hides the reply box. A missing key is treated as empty.
			if (js.optString("recontent").length() > 0) {
				Date redt = new Date(js.getLong("retime"));
				((View) vh.objects.get(3)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(4)).setText(ff.format(redt));
				((TextView) vh.objects.get(5)).setText(js.getString("recontent"));
			} else {
				((View) vh.objects.get(3)).setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}

	}
}
