/*
 * Shows a one-row detail view whose row holds the detailintroduction text of the item JSON, inside
 * the list and title bar that CV_FunctionItemDetail provides. getViewCount reports one row and
 * getViewAt builds it; the list itself is not clickable and has a transparent selector.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;

import org.json.JSONObject;

public class CV_YellowpageAboutDetail  extends CV_FunctionItemDetail{
	
	public CV_YellowpageAboutDetail(Context context) {
		super(context);
	}

	public CV_YellowpageAboutDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		//!  初始化的时候
		this.functionName = "yellowpage";
		listView.setClickable(false);
		listView.setSelector(android.R.color.transparent);
		tb.title().setText("企业中心");
	}
	
	int getViewCount(){
		return 1;
	}
	
	View getViewAt(int position,ViewGroup parent,JSONObject itemDetail){
		View v ;
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (position) {
		case 0:
			v = inflater.inflate(R.layout.yellowpagedetail_about,null);
			StringBuffer sb = new StringBuffer();
			// If detailintroduction is missing, the exception is printed and the text view keeps
			// its layout default.
			try {
				TextView tv = (TextView)v.findViewById(R.id.itemDetail);
				tv.setText(itemDetail.getString("detailintroduction"));
			}catch(Exception e){
				e.printStackTrace();
			}
			v.setClickable(true);
			break;

		default:
			v = new LinearLayout(this.getContext(),null);
			break;
		}
		
		return v;
	}
	
}
