package com.valvozo.widget.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;

import org.json.JSONObject;

/**
 * Drop-down menu under a title-bar button. An item is either a MenuItem, whose action runs when it
 * is chosen, or a JSON object {"title": ..., "target": {...}} that is opened with the activity's
 * itemAction. The menu closes when an item is chosen or on a touch outside it.
 */
public class PopupMenu {
	Activity act;
	LinearLayout list;
	PopupWindow popup;

	public static class MenuItem {
		String title;
		Drawable icon;
		Runnable action;

		public MenuItem(String title, Drawable icon, Runnable action) {
			this.title = title;
			this.icon = icon;
			this.action = action;
		}
	}

	public PopupMenu(Activity act) {
		this.act = act;
		list = new LinearLayout(act);
		list.setOrientation(LinearLayout.VERTICAL);
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside close the menu
		popup.setBackgroundDrawable(new ColorDrawable(0xE0333333));
		popup.setOutsideTouchable(true);
	}

	public void addItem(final MenuItem item) {
		TextView tv = addRow(item.title);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				item.action.run();
			}
		});
	}

	/**
	 * A JSON item without "title" is left out.
	 */
	public void addItem(final JSONObject item) {
		try {
			TextView tv = addRow(item.getString("title"));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					((ValvozoBaseActivity) act).itemAction(item);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextView addRow(String title) {
		float density = act.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(act);
		tv.setText(title);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(16);
		tv.setPadding((int) (20 * density), (int) (12 * density), (int) (30 * density), (int) (12 * density));
		tv.setCompoundDrawablePadding((int) (8 * density));
		list.addView(tv);
		return tv;
	}

	public void showAsDropDown(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
