/*
 * Shows up to ten rows of filter buttons, each a RadioGroup taken from an inflated layout.
 * setButtonCount picks how many rows show, in index order. setFilter fills one row with
 * RadioButtons built from JSON items, each showing a remote image, a local drawable or a "title"
 * text. setListener stores its callback in the group's tag so setSelectedPosition can detach it
 * while checking buttons and then reattach it. A "style" attribute of "3" picks a second layout
 * and stretches the rows and buttons to full width.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.widget.image.SmartImageView;
import com.valvozo.widget.spinner.ButtonSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArticleListFilter extends LinearLayout implements ResultListFilterInterface {

	/**
	 * Holds the rows shown by the last setButtonCount, in order; the idx argument of the other
	 * methods indexes this list.
	 */
	private ArrayList<RadioGroup> filterButtons = new ArrayList<RadioGroup>();
	int buttonCount = 0;
	String style = null;

	public ArticleListFilter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_list_filter, this);
	}

	protected Activity act;

	public ArticleListFilter(Context context, AttributeSet attrs) {
		// A ColumnViewAttributeSet is withheld from the superclass, yet it is still read for the
		// style value below.
		super(context, attrs instanceof ColumnViewAttributeSet ? null : attrs);

		act = (Activity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		style = null;
		if (attrs != null) {
			// The value is read with the namespace string "zzapp"; any value other than "3"
			// selects the default layout.
			style = attrs.getAttributeValue("zzapp", "style");
		}

		if (style != null && "3".equals(style)) {
			inflater.inflate(R.layout.article_list_filter1, this);
		} else {
			inflater.inflate(R.layout.article_list_filter, this);
		}
	}

	@Override
	public int getButtonCount() {
		return buttonCount;
	}

	@Override
	public void setButtonCount(int c) {
		// The stored count is capped at 10, while the loop compares with the raw value. With c =
		// 12, the count is 10 and all ten rows show.
		buttonCount = Math.min(c, 10);
		filterButtons.clear();

		for (int i = 0; i < 10; i++) {
			if (i < c) {
				RadioGroup b;
				// The ten group ids must be consecutive integers; row 2 is looked up as
				// button_spinner_id_1 + 2.
				b = (RadioGroup) findViewById(R.integer.button_spinner_id_1 + i);

				if (style != null && "3".equals(style)) {
					ViewGroup.LayoutParams l = b.getLayoutParams();

					l.width = ViewGroup.LayoutParams.MATCH_PARENT;
					b.setLayoutParams(l);
				}
				b.setVisibility(View.VISIBLE);
				filterButtons.add(b);
			} else {
				// Unused rows are hidden through a separate id series based on horsc_id_1. With c
				// = 3, the containers for rows 3 to 9 are hidden.
				findViewById(R.integer.horsc_id_1 + i).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setFilter(int idx, String prompt, List<JSONObject> items) {
		// idx must be below the count set by setButtonCount, or the list lookup throws. Existing
		// buttons are removed first, so each call rebuilds the row.
		RadioGroup rg = filterButtons.get(idx);
		rg.removeAllViews();

		ColorStateList colors = getResources().getColorStateList(R.color.filter_button_color);
		for (int i = 0; i < items.size(); i++) {

			RadioButton tempButton = new RadioButton(getContext());
			// A transparent button drawable hides the radio circle, so only the background and any
			// text show.
			tempButton.setButtonDrawable(android.R.color.transparent);

			try {
				JSONObject ji = items.get(i);
				String img = null;
				if (ji.has("image")) {
					img = ji.getString("image");
				}
				// A path is used only when it is longer than one character; otherwise the button
				// is built as a text button.
				if (img != null && img.length() > 1) {
					if (img.startsWith("http://") || img.startsWith("https://")) {
						SmartImageView.loadImageUrl(tempButton, img, R.drawable.filter_button);
					} else {
						// 本地图片：取文件名并转换为drawable资源名
						int findIndex = -1;
						// Example: "img/sale-tag.png" loses its directory to give "sale-tag.png",
						// then "sale_tag.png", then "sale_tag", and is looked up as
						// "<package>:drawable/sale_tag".
						findIndex = img.lastIndexOf('/');
						if (findIndex >= 0) {
							img = img.substring(findIndex + 1);
						}
						img = img.replace('-', '_');
						findIndex = img.lastIndexOf('.');
						if (findIndex >= 0) {
							img = img.substring(0, findIndex);
						}

						StringBuilder sb = new StringBuilder();
						sb.append(((ValvozoBaseActivity) act).getApplicationPackageName()).append(":drawable/")
								.append(img);

						// getIdentifier returns 0 when no such drawable exists.
						int resId = getResources().getIdentifier(sb.toString(), null, null);
						tempButton.setBackgroundResource(resId);
					}
				} else {
					// Only image-less items get a title and padding; buttons drawn from an image
					// carry no text.
					tempButton.setBackgroundResource(R.drawable.filter_button);
					tempButton.setText(ji.getString("title"));
					tempButton.setPadding(10, 5, 10, 5);
				}
			} catch (Exception e) {
			}

			tempButton.setSingleLine(true);
			tempButton.setTextColor(colors);
			tempButton.setGravity(Gravity.CENTER);

			if (style != null && "3".equals(style)) {
				// In style 3 each button has weight 1, so the buttons share the row width equally.
				RadioGroup.LayoutParams l = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				l.weight = 1;

				tempButton.setLayoutParams(l);
			} else {
				RadioGroup.LayoutParams l = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				l.setMargins(10, 0, 10, 0);
				tempButton.setLayoutParams(l);
			}
			rg.addView(tempButton);
		}
	}

	@Override
	public void setFilter(int idx, List<JSONObject> items) {
		setFilter(idx, null, items);
	}

	@Override
	public void setListener(int idx, ButtonSpinner.OnItemSelectedListener i) {

		RadioGroup rg = null;
		rg = filterButtons.get(idx);

		final ButtonSpinner.OnItemSelectedListener f = i;

		RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Every change passes 0 for both id and position, so the receiver reads the chosen
				// index with getSelectedPosition.
				f.onItemSelected(0, 0);
			}
		};

		rg.setOnCheckedChangeListener(l);
		// The tag keeps the listener so setSelectedPosition can put it back after checking buttons
		// in code.
		rg.setTag(l);
	}

	@Override
	public int getSelectedPosition(int i) {
		RadioGroup rg = filterButtons.get(i);

		// Returns the index of the first checked child, or -1 when none is checked or the row is
		// empty.
		for (int j = 0; j < rg.getChildCount(); j++) {
			RadioButton b = (RadioButton) rg.getChildAt(j);
			if (b.isChecked()) {
				return j;
			}
		}

		return -1;
	}

	@Override
	public void setSelectedPosition(int i, int pos) {
		// An unknown row index is ignored. A pos at or beyond the child count leaves the checks
		// unchanged, but the listener is still restored.
		if (filterButtons.size() > i) {
			RadioGroup rg = filterButtons.get(i);
			// 设置选中时暂时移除监听，避免触发回调
			rg.setOnCheckedChangeListener(null);

			if (rg.getChildCount() > pos) {
				for (int k = 0; k < rg.getChildCount(); k++) {
					RadioButton b = (RadioButton) rg.getChildAt(k);
					if (k == pos) {
						if (!b.isChecked())
							b.setChecked(true);
					} else {
						if (b.isChecked())
							b.setChecked(false);
					}
				}
			}

			// If setListener was never called for this row, the tag is null and the row stays
			// without a listener.
			rg.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) rg.getTag());
		}
	}

}
