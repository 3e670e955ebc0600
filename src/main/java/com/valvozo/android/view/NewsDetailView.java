/*
 * Inflates the news detail layout and fills its title from a news JSON object.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailView extends RelativeLayout {
    Activity act;

	public NewsDetailView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout. With the other constructors showNewsDetail finds
	 * no title view.
	 */
	public NewsDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_newsdetail, this);
	}
	public NewsDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * If "title" is missing, the JSONException is logged and the text stays unchanged.
	 */
	public void showNewsDetail(JSONObject json) {
		TextView ntv = (TextView) this.findViewById(R.id.newsTitle);
		try {
			ntv.setText(json.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
