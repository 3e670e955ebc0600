/*
 * List row that inflates the product item layout, fills it from one JSON item in applyData, and on
 * click hands its tag to the host activity's itemAction. Callers must set the row's tag to the
 * item JSONObject, since applyData does not.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONObject;

public class ProductListItemView extends RelativeLayout {
	Activity act;

	/**
	 * Sets nothing else: without act, the layout or the click handler, applyData finds no child
	 * views and clicks reach no handler.
	 */
	public ProductListItemView(Context context) {
		super(context);
	}

	public ProductListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_productitem, this);
		this.setClickable(true);
		// The click passes the row's tag to itemAction. The tag must be the item JSONObject, and
		// the context must be a ValvozoBaseActivity.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ValvozoBaseActivity) act).itemAction((JSONObject) v.getTag());
			}
		});

	}

	/**
	 * Reads the nested "product" object and its "image" and "name" keys. A missing key throws, and
	 * the catch skips every later step, so fields set after that point keep their earlier text
	 * when a row is reused.
	 */
	public void applyData(JSONObject jo) {
		try {
			JSONObject jp = jo.getJSONObject("product");

			ImageView iv = (ImageView) findViewById(R.id.productImage);
			SmartImageView.loadImageUrl(iv, jp.getString("image"), R.drawable.default_image);

			((TextView) findViewById(R.id.itemWeixin)).setText("example_wx");
			((TextView) findViewById(R.id.itemMobile)).setText("13000000000");

			TextView tv = (TextView) findViewById(R.id.itemName);

			tv.setText(jp.getString("name"));

			((TextView) findViewById(R.id.itemPrice)).setText("广州市天河区");
			((TextView) findViewById(R.id.itemTime)).setText("安利  发布人:李先生");

		} catch (Exception e) {
		}
	}
}
