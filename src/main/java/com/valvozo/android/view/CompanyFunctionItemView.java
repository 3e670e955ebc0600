package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.widget.image.SmartImageView;
import com.valvozo.widget.image.WebImage;

import org.json.JSONObject;

/**
 * List row for one company function, showing its name and image.
 */
public class CompanyFunctionItemView extends RelativeLayout {

	TextView itemText;
	Activity act;
	SmartImageView functionImage;
	TextView titleView;
	TextView itemLines;
	public CompanyFunctionItemView(Context context) {
		super(context);
	}

	public CompanyFunctionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		
		 LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = inflater.inflate(R.layout.listitem_companyfunction_item, this);
	        functionImage = (SmartImageView) v.findViewById(R.id.function_logo);
	        titleView = (TextView) v.findViewById(R.id.function_name);
	        itemLines = (TextView) v.findViewById(R.id.item_line);
	}

	public void applyData(JSONObject js) {
		try {

			 // Evicts the cached function image, keyed by "function" when it is above 0 and by
			 // "functionExt" otherwise, so the row image is fetched again. A missing key skips
			 // the eviction, and the title and image are still set.
			 if (js.has("function") && (js.getLong("function")>0)) {
					WebImage.removeFromCache(ValvozoAppUtil.functionImageUrl(js.getLong("function")));
				}else if (js.has("functionExt")) {
					WebImage.removeFromCache(ValvozoAppUtil.functionImageUrl(js.getLong("functionExt")));
				}	
			titleView.setText(js.getString("name"));
			SmartImageView.loadImageUrl(functionImage, js.getString("image"), null);
		} catch (Exception e) {

		}

	}
}
