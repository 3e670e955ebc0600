/*
 * A product detail panel: it inflates its layout, caches its text and image views, and fills them
 * from a product JSON object.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailView extends RelativeLayout {
    Activity act;
    
	TextView title;
	TextView time;
	TextView price;
	TextView code;
	TextView model;
	SmartImageView productImage;
	TextView description;
	public ProductDetailView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and looks up the views that showProductDetail
	 * uses.
	 */
	public ProductDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_productdetail, this);
	
		title = (TextView) this.findViewById(R.id.product_title);
		time = (TextView) this.findViewById(R.id.product_time);
		price = (TextView) this.findViewById(R.id.product_price);
		code = (TextView) this.findViewById(R.id.product_code);
		model = (TextView) this.findViewById(R.id.product_model);
		productImage = (SmartImageView) this.findViewById(R.id.product_image);
		description = (TextView) this.findViewById(R.id.product_description);
	}
	public ProductDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Fields are set in order, and the first missing key logs the exception and leaves the rest
	 * unchanged. For example, without "code" the title and price are set, but code, model, image
	 * and description are not.
	 */
	public void showProductDetail(JSONObject json) {
		try {
			title.setText(json.getString("title"));
			price.setText("价格:" + json.getString("price"));
			code.setText("编号:" + json.getString("code"));
			model.setText("型号:" + json.getString("model"));
			productImage.setImageUrl(json.getString("imageurl"));
			// The description is parsed as HTML after a bold label, so markup in the value is
			// rendered.
			description.setText(Html.fromHtml("<b>详细内容:</b><br />" + json.getString("description")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
