/*
 * A row view that inflates the department item layout into itself and then fills three text fields
 * from a JSON object: ranks with a trailing dot, the name, and the number followed by 人.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.util.StringUtil;

import org.json.JSONObject;

public class DepartmentItemView extends LinearLayout{
	Activity act;
	/**
	 * Only the two-argument constructor inflates the layout and sets act; a view built here has no
	 * child text views.
	 */
	public DepartmentItemView(Context context) {
		super(context);
	}
	public DepartmentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The cast requires an Activity context and throws ClassCastException otherwise.
		this.act=(Activity)context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_department_item, this);
	}
	public void applyData(JSONObject jp){

		// A missing key throws mid-way and is silently caught, so fields filled before it keep
		// their new text and later ones keep their old text.
		try{
			TextView tv_ranks=(TextView)findViewById(R.id.tv_ranks);
			tv_ranks.setText(StringUtil.checkNull(jp.getString("ranks")+"."));
			TextView tv_name=(TextView)findViewById(R.id.tv_name);
			tv_name.setText(StringUtil.checkNull(jp.getString("name")));
			TextView tv_number=(TextView)findViewById(R.id.tv_number);
			tv_number.setText(jp.getString("number")+"人");
		}catch(Exception e){}
	}
}
