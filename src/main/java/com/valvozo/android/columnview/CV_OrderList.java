/*
 * Shows the signed-in user's order list as a single-mode list with no filter bar, binding each
 * order's title, total, product names, thumbnails and creation time into a reusable row. The
 * attribute constructor points the shared list view at the order function, makes this object its
 * delegate and puts the login ticket into the extra request parameters. The list view then calls
 * bindItemView for each row and onItemSelected on a tap, which opens an order detail screen in a
 * new activity.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_OrderList extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate {
	private static final String TAG = null;

	/**
	 * Only calls the base constructor, so the function name, delegate, title and ticket are left
	 * unset.
	 */
	public CV_OrderList(Context context) {
		super(context);
		
	}
	
	public CV_OrderList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		functionName = "userorderlist";
		filter.setVisibility(GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName,  categoryId);
		listView.setDelegate(this);
		tb.title().setText("待付款订单");
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		// moreParams gets the current login ticket in '&ticket=value' form.
		moreParams="&ticket="+d.checkTicket();
		
	}
	
	@Override
	public int getFilterButtonCount() {
		return 0;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx) {
		return null;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return null;
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// The tapped row's id becomes the category of a function 1601 request; if building the
		// JSON throws, the activity still starts but without the json_object extra.
		Long orderId=vh.itemId;
		Intent i=new Intent();
		try{
		JSONStringer js = new JSONStringer();
		js.object().key("function")
				.value(1601L).key("category")
				.value(orderId).endObject();
		i.putExtra("json_object", js.toString());
		}catch(Exception e){}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {

		// An empty objects list marks a fresh holder: the row layout is inflated once and its
		// child views are cached in this fixed order, which indices 0 to 4 below rely on.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) vi.inflate(
					R.layout.listitem_order_item, null, false);
			vh.objects.add((TextView) item.findViewById(R.id.itemTitle));
			vh.objects.add((TextView) item.findViewById(R.id.itemTotalPrice));
			vh.objects.add((TextView) item.findViewById(R.id.itemText));
			vh.objects.add((LinearLayout) item.findViewById(R.id.imageBox));
			vh.objects.add((TextView) item.findViewById(R.id.itemTime));
			vh.layout.addView(item);
		}

		// Amount is in hundredths, so 1250 shows as 12.5; a missing key or bad JSON ends binding
		// at that point and leaves later views with what they held before.
		try {
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			float density = dm.density;
			// Thumbnails are 50 dp square; at density 2.0 that is 100 px.
			int ss = (int) (50.0f * density);

			((TextView) vh.objects.get(0)).setText(js.getString("title"));
			((TextView) vh.objects.get(1)).setText("总价：" + js.getInt("amount")
					/ 100.0 + "元");
		
			String itemText = "";
			// productInfo is itself a JSON string whose title and image fields are again
			// JSON-encoded arrays, so each level is parsed separately.
			JSONObject jsonObj = new JSONObject(js.getString("productInfo"));

			// product names joined with ';'
			JSONArray nameArr = new JSONArray(jsonObj.getString("title"));
			// Every name but the last gets a trailing ';', so [A, B, C] gives 'A;B;C' and an empty
			// array gives ''.
			for (int i = 0; i < nameArr.length(); i++) {
				if (i < nameArr.length() - 1)
					itemText = itemText + nameArr.getString(i) + ";";
				else
					itemText += nameArr.getString(i);
			}
			((TextView) vh.objects.get(2)).setText(itemText);
			LinearLayout imageBox = (LinearLayout) (LinearLayout) vh.objects
					.get(3);
			imageBox.setVisibility(View.VISIBLE);
			// Cleared first because the holder is reused; otherwise thumbnails from an earlier row
			// would remain.
			imageBox.removeAllViews();
			JSONArray imageArr = new JSONArray(jsonObj.getString("image"));
			for (int i = 0; i < imageArr.length(); i++) {
				// One image view per URL, loaded through the list's shared image loader, with a 5
				// px right margin.
				ImageView img = new ImageView(act);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ss, ss);
				lp.setMargins(0, 0, 5, 0);
				img.setLayoutParams(lp);
				listView.getImageLoader().loadImage(act, img,
						imageArr.getString(i));
				imageBox.addView(img, lp);
			}

			// createtime is read as epoch milliseconds and formatted in the device's default time
			// zone.
			Date dt = new Date(js.getLong("createtime"));
			SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			((TextView) vh.objects.get(4)).setText("下单时间："+ff.format(dt));
		} catch (Exception e) {
		}

	}

	private Bitmap getHttpBitmap(final String url) {
		return null;

	}

}
