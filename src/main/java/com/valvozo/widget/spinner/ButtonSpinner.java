/*
 * Replaces a Spinner with a Button that opens a SelectDialog listing the current items. setItems
 * fills the list and preselects the first entry. The dialog receives this button through
 * setButton. onItemSelected records a choice, copies its text onto an optional attached button and
 * notifies the listener with this view's id. Only the two-argument constructor installs the click
 * handler.
 */
package com.valvozo.widget.spinner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.json.JSONObject;

/**
 * 以按钮加选择对话框的方式代替Spinner。
 * 
 * @File ButtonSpinner.java
 * 
 */
public class ButtonSpinner extends Button {

	/**
	 * A value of -1 means nothing is selected; it becomes 0 once a non-empty list is set.
	 */
	int selectedPosition = -1;
	String buttonName = "";

	String[] items;

	public ButtonSpinner(Context context) {
		super(context);
	}

	String prompt;
	OnItemSelectedListener onItemSelectedListener;
	Activity act;
	SelectDialog dialog;
	OnClickListener li;

	public ButtonSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity, because the dialog builder is given it; any other
		// context throws ClassCastException here.
		act = (Activity) context;

		li = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectDialog.Builder customBuilder = new SelectDialog.Builder(
						act);
				customBuilder
						.setTitle(ButtonSpinner.this.prompt)
						.setMessage("Custom body")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				// Each click builds a new dialog, and this field keeps only the latest one.
				dialog = customBuilder.create();

				dialog.setArray(items);
				dialog.setButton(ButtonSpinner.this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		};

		setOnClickListener(li);
	}

	/**
	 * A null or empty array still replaces items, but leaves the button text and selectedPosition
	 * as they were.
	 */
	public void setItems(String[] sa) {
		items = sa;

		if (sa != null && sa.length > 0) {
			setText(items[0]);
			selectedPosition = 0;
		}
	}

	/**
	 * Builds the item labels from each object's "title". A null list clears items; any exception
	 * is printed and stops the update partway.
	 */
	public void setItems(List<JSONObject> ja) {

		JSONObject jo = null;

		try {
			if (ja == null) {
				items = null;
			} else {
				items = new String[ja.size()];
				for (int i = 0; i < ja.size(); i++) {
					jo = ja.get(i);

					// An object without a "title", or a null entry, gets an empty string.
					items[i] = jo == null ? "" : jo.optString("title");
				}
			}

			// As with the array overload, only a non-empty list preselects its first item.
			if (ja != null && ja.size() > 0) {
				jo = ja.get(0);
				setText(items[0]);
				selectedPosition = 0;
			}
		} catch (Exception e) {
			String.valueOf(jo);
			e.printStackTrace();
		}
	}

	public void setButtonName(String bn) {
		buttonName = bn;
	}

	public String getButtonName() {
		return buttonName;
	}

	public OnClickListener getOnClickListener() {
		return li;
	}

	public void setPrompt(String string) {
		this.prompt = string;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * 需要主动的调用才起作用
	 * 
	 * @param position
	 */
	public void setSelectedItem(int position) {
		// Positions outside 0 to count - 1 are ignored, which includes every position when items
		// is null and the count is 0.
		if (position < 0 || position >= getItemCount())
			return;

		selectedPosition = position;

		if (position >= 0) {
			setText(items[position]);
		}
	}

	public int getItemCount() {
		return items == null ? 0 : items.length;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		this.onItemSelectedListener = l;
	}

	public static interface OnItemSelectedListener {
		/**
		 * 
		 * @param id
		 * @param position
		 */
		void onItemSelected(int id, int position);
	}

	/**
	 * The listener is told this view's id, so one listener can serve several buttons.
	 */
	public void onItemSelected(int position) {
		setSelectedItem(position);

		if (attached != null) {
			attached.setText(items[position]);
		}

		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(getId(), position);
		}
	}

	/**
	 * Holds an optional second button that mirrors the chosen item's text whenever onItemSelected
	 * runs.
	 */
	Button attached;

	public void setButton(Button left) {
		attached = left;
	}

}
