/*
 * Shows one company detail row with image, name, phone and address from the item JSON, plus two
 * buttons that each open another column in a new ColumnActivity. getViewAt builds the row for
 * position 0 and records itemid in yId, which the button handlers read when tapped to fill the
 * JSON passed as json_object. Any other position yields an empty LinearLayout.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_YellowpageDetail  extends CV_FunctionItemDetail{
	
	/**
	 * Set during getViewAt and read later by the click handlers, so they use the item bound most
	 * recently.
	 */
	private long yId;
	
	public CV_YellowpageDetail(Context context) {
		super(context);
	}

	public CV_YellowpageDetail(Context context, AttributeSet attrs) {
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
			v = inflater.inflate(R.layout.yellowpagedetail_1,null);
			StringBuffer sb = new StringBuffer();
			// A missing key stops binding at that field. The fields set before it keep their
			// values, and the exception is printed.
			try {
				yId = itemDetail.getLong("itemid");
				String imgurl = itemDetail.getString("image");
				SmartImageView img = (SmartImageView) v.findViewById(R.id.itemImage);
				// An empty image url hides the image; otherwise it is scaled to fit within 500 by
				// 200 pixels.
				if(imgurl.length()>0){
					img.setAdjustViewBounds(true);
					img.setMaxWidth(500);
					img.setMaxHeight(200);
					img.setImageUrl(imgurl);
				}else{
					img.setVisibility(View.GONE);
				}
				TextView tv = (TextView)v.findViewById(R.id.itemName);
				tv.setText(itemDetail.getString("name"));
				TextView tv1 = (TextView)v.findViewById(R.id.itemTel);
				tv1.setText("电话："+itemDetail.getString("telphone"));
				TextView tv2 = (TextView)v.findViewById(R.id.itemAddress);
				tv2.setText("地址："+itemDetail.getString("address"));
				
				RelativeLayout but_about = (RelativeLayout) v.findViewById(R.id.but_about);
				but_about.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						try{
							JSONStringer js = new JSONStringer();
							// The about button passes function 1502 with the item id as contentId.
							js.object().key("function").value(1502L).key("contentId").value(yId).endObject();
							i.putExtra("json_object", js.toString());
						}catch(Exception e){
						}
						i.setClass(act, ColumnActivity.class);
						act.startActivity(i);
						// The new activity slides in from the right while this one slides out to
						// the left.
						act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
				});
				RelativeLayout but_product = (RelativeLayout) v.findViewById(R.id.but_product);
				but_product.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						try{
							JSONStringer js = new JSONStringer();
							// The product button passes function 1503 with the item id under
							// category rather than contentId.
							js.object().key("function").value(1503L).key("category").value(yId).endObject();
							i.putExtra("json_object", js.toString());
						}catch(Exception e){
						}
						i.setClass(act, ColumnActivity.class);
						act.startActivity(i);
						act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
				});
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
