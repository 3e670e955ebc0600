/*
 * Shows one "supplydemand" item as a detail list of three rows: title with creation time, contact
 * lines with the deadline, then an optional image and HTML content. The superclass asks
 * getViewCount for the row count and getViewAt for each row, passing the item's JSON. Every row
 * view is inflated fresh on each call.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CV_SupplydemandDetail extends CV_FunctionItemDetail {

	public CV_SupplydemandDetail(Context context) {
		super(context);
		
	}

	public CV_SupplydemandDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "supplydemand";
		listView.setClickable(false);
		listView.setSelector(android.R.color.transparent);
		tb.title().setText("供求详细");
	}

	@Override
	int getViewCount() {
		return 3;
	}

	@Override
	View getViewAt(int row, ViewGroup parent, final JSONObject itemDetail) {
		View aView = null;
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		
		switch(row){
			case 0:
				aView = inflater.inflate(R.layout.supplydemand_1_title, null);
				TextView tv = (TextView)aView.findViewById(R.id.title_text_view);
				StringBuffer b = new StringBuffer();
				try {
					tv.setText(itemDetail.getString("title"));
					tv = (TextView)aView.findViewById(R.id.time_text_view);
					// createtime is read as milliseconds since the epoch and formatted in the
					// device's default time zone.
					Date dt = new Date(itemDetail.getLong("createtime")); 
					SimpleDateFormat ff = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					tv.setText(ff.format(dt));					
				}catch (Exception e) {
					e.printStackTrace();
				}
				// A clickable row handles its own taps, so the list does not react to them.
				aView.setClickable(true);
				break;
			case 1:
				aView = inflater.inflate(R.layout.supplydemand_2_contact, null);
				b = new StringBuffer();
				
				try {
					// A missing "endtime" throws here before any contact line is filled, so the
					// row keeps its layout defaults.
					Date dt = new Date(itemDetail.getLong("endtime")); 
					SimpleDateFormat ff = new  SimpleDateFormat("yyyy-MM-dd");
					TextView tv1 = null;
					
					tv1 = (TextView)aView.findViewById(R.id.contact_text1_view);
					// Each contact line appears only when its value is longer than one character;
					// empty or single-character values hide the line, and HTML markup in a value
					// is rendered.
					if(itemDetail.getString("username").length() > 1) {
						tv1.setText(Html.fromHtml("联系人：" + itemDetail.getString("username")));
					}
					else {
						tv1.setVisibility(View.GONE);
					}
						
					
					tv1 = (TextView)aView.findViewById(R.id.contact_text2_view);
					if(itemDetail.getString("telephone").length() > 1)
						tv1.setText(Html.fromHtml("电话：" + itemDetail.getString("telephone")));
					else
						tv1.setVisibility(View.GONE);
					
					tv1 = (TextView)aView.findViewById(R.id.contact_text3_view);
					if(itemDetail.getString("mobile").length() > 1)
					tv1.setText(Html.fromHtml("手机：" + itemDetail.getString("mobile")));
					else
						tv1.setVisibility(View.GONE);
					
					tv1 = (TextView)aView.findViewById(R.id.contact_text4_view);
					if(itemDetail.getString("address").length() > 1)
					tv1.setText(Html.fromHtml("地址：" + itemDetail.getString("address")));
					else
						tv1.setVisibility(View.GONE);
					
					tv = (TextView)aView.findViewById(R.id.contact_text5_view);
					tv.setText(Html.fromHtml("截止日期：" + ff.format(dt)));
					
				}catch (Exception e) {
				}
				aView.setClickable(true);
				break;
				
			case 2:
				aView = inflater.inflate(R.layout.supplydemand_3_content, null);
				b = new StringBuffer();
				
				try {
					// optString returns an empty string when there is no "imageurl", so the image
					// view is hidden.
					String imgurl = itemDetail.optString("imageurl");
					SmartImageView img = (SmartImageView) aView.findViewById(R.id.image_image_view);
					if(imgurl.length() > 0)
					{
						img.setAdjustViewBounds(true);  
						// With adjusted view bounds, the image keeps its aspect ratio inside a 500
						// by 500 pixel limit.
						img.setMaxWidth(500);  
						img.setMaxHeight(500);  
						img.setImageUrl(itemDetail.getString("imageurl"));
					}
					else
						img.setVisibility(View.GONE);
					
					 tv = (TextView)aView.findViewById(R.id.content_text_view);
					 // Content is rendered as HTML; a missing "content" throws and leaves the
					 // layout's default text.
					 tv.setText(Html.fromHtml(itemDetail.getString("content")));
				}catch (Exception e) {
				}
				aView.setClickable(true);
				break;

			default:
				// Rows beyond the three defined ones get an empty placeholder.
				aView = new LinearLayout(getContext(), null);
				break;
		}
		return aView;
	}
}
