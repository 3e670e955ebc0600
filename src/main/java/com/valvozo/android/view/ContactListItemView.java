/*
 * Binds one contact JSON object into a row inflated from listitem_contact_item. The row shows a
 * face thumbnail fetched by user id, the nickname, a department and title line, and an optional
 * check mark. The two-argument constructor inflates the layout, and applyData is then called for
 * each row, looking up every child by id each time. Any exception silently stops binding.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.android.utils.ImageLoader;
import com.valvozo.util.StringUtil;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONObject;

public class ContactListItemView extends LinearLayout {
	/** 图片加载工具类 */
	static ImageLoader il = null;
	Activity act;
	static private BitmapDrawable img_mobile;

	public ContactListItemView(Context context) {
		super(context);
	}
	
	public ContactListItemView(Context context,AttributeSet attrs) {
		super(context, attrs);
		// The cast requires the inflating context to be an Activity; any other context throws
		// ClassCastException here.
		this.act=(Activity) context;
		il = new ImageLoader(act);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.listitem_contact_item, this);
	}

	public void applyData(JSONObject jp) {
		// A missing userid ends binding there. Later fields keep what this recycled row
		// showed before.
		try {
			CircularImage iv = (CircularImage)findViewById(R.id.faceImage);
			long id=jp.getLong("userid");
			String url=ValvozoAppUtil.faceSubnailUrl(id);
			
			SmartImageView.loadImageUrl(iv,url, R.drawable.defaultface_man);

			TextView tv = (TextView) findViewById(R.id.itemName);
			tv.setText(StringUtil.checkNull(jp.optString("nickname")));
			TextView tv1 = (TextView) findViewById(R.id.itemDepartmentTitle);
			// The hyphen is always inserted between the two parts, even when one of them is empty.
			tv1.setText(StringUtil.checkNull(jp.optString("department"))+"-"+StringUtil.checkNull(jp.optString("title")));			
			
			ImageView ivv = (ImageView) findViewById(R.id.select_checkbox);
			// Without a "selected" key the checkbox keeps whatever visibility and image the
			// recycled row had. With the key, a value above zero shows it checked, and zero or
			// below shows it unchecked.
			if (jp.has("selected")){
				ivv.setVisibility(VISIBLE);
				if (jp.getInt("selected")>0){
					ivv.setImageResource(R.drawable.checkbox_checked);
				}else{
					ivv.setImageResource(R.drawable.checkbox_unchecked);					
				}
			}

		} catch (Exception e) {
		};
	}
}
