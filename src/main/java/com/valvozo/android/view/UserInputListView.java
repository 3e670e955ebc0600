/*
 * Linear layout that builds input rows in code from the host Activity; addInputItem_Text appends
 * one row holding a TextView and an EditText. No orientation is set here, so rows line up by the
 * XML attribute or LinearLayout's horizontal default.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserInputListView extends LinearLayout {

	public UserInputListView(Context context) {
		super(context);
		act = (Activity) context;
	}

	public UserInputListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each constructor sets act. addInputItem_Text builds all its views from act.
		act = (Activity) context;
	}

	Activity act;

	public void addInputItem_Text() {
		LinearLayout lv = new LinearLayout(act, null);
		TextView tv = new TextView(act, null);
		// Raw pixels, not dp, and one params object is shared by both children, so changing it
		// resizes both.
		LayoutParams lp = new LinearLayout.LayoutParams(30, 20);
		lv.addView(tv, lp);

		EditText et = new EditText(act, null);
		lv.addView(et, lp);

		// The row itself is added with default params.
		addView(lv);
	}

	public void addInputItem_ProvinceAndCity() {

	}

	public void addInputItem_Select(String labelName, String[] itemArray) {

	}

	public void addInputItem_Date() {

	}

	public void addInputItem_Voice() {

	}

	public void addInputItem_Image() {

	}

	public void addInputItem_Submit() {

	}

	public void addInputItem_Sexual() {

	}
}
