/*
 * Builds a vertical comment list: the two-argument constructor adds a header row with a count
 * label and a button, and applyData appends one CompanyCommentItemView per commentlist entry, then
 * updates the count.
 */
package com.valvozo.android.columnview.itemview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCommentLayoutView extends LinearLayout {
	
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	Activity act;
	TextView countView;
	public CompanyCommentLayoutView(Context context) {
		super(context);
	}
	
	public CompanyCommentLayoutView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		act = (Activity) context;
		TextView tv = new TextView(act, null);
		tv.setText("评论 0 条");
		countView = tv;
		Button btn = new Button(act, null);
		btn.setText("发表评论");
		LinearLayout ll = new LinearLayout(act, null);
		ll.addView(tv);
		ll.addView(btn);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		addView(ll);
	}
	
	public void applyData(JSONObject js) {
		JSONArray commentList = null;
		try {
			commentList = js.getJSONArray("commentlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (commentList != null) {
			for (int i=0;i<commentList.length();i++) {
				try {
					JSONObject ji = commentList.getJSONObject(i);
					// The row is attached before it is filled, so an entry whose own data fails
					// still takes a row and is counted.
					CompanyCommentItemView cc = new CompanyCommentItemView(this.getContext(), null);
					addView(cc);
					cc.applyData(ji);
				} catch (Exception ex) {}
			}
		}
		if (countView != null) {
			// The header row is child 0, hence the minus one: 3 entries give 4 children and a
			// count of 3. Rows from earlier calls are never removed, so they are counted too.
			countView.setText("评论 " + (getChildCount() - 1) + " 条");
		}
	}
}
