/*
 * Fills one customer row, inflated from listitem_customer_item, with name, category, employee,
 * company and last time, all taken from a JSON object. Fields are set in order with getString. The
 * first missing key throws, the exception is swallowed, and that field and every later one keep
 * their previous text.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.util.StringUtil;

import org.json.JSONObject;

public class CustomerListItemView extends LinearLayout{
	Activity act;

	public CustomerListItemView(Context context) {
		super(context);
	}
	public CustomerListItemView(Context context,AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws.
		this.act=(Activity) context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.listitem_customer_item, this);
}

	public void applyData(JSONObject jp) {
		try {
			// One TextView variable is reused for each field, and each lookup searches only this
			// row's subtree.
			TextView tv = (TextView) findViewById(R.id.customer_name);
			tv.setText(StringUtil.checkNull(jp.getString("name")));
			
			tv = (TextView) findViewById(R.id.customer_category);
			tv.setText(StringUtil.checkNull(jp.getString("categoryname")));

			tv = (TextView) findViewById(R.id.customer_employeer);
			tv.setText(StringUtil.checkNull(jp.getString("employeername")));
			
			tv = (TextView) findViewById(R.id.customer_companyname);
			tv.setText(StringUtil.checkNull(jp.getString("companyname")));

			tv = (TextView) findViewById(R.id.customer_lasttime);
			tv.setText(StringUtil.checkNull(jp.getString("lasttime")));
		} catch (Exception e) {
		};
	}
}
