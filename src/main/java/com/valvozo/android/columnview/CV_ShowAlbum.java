/*
 * Shows "news" items as an album of image tiles, in list mode 4 and with the filter bar hidden.
 * Each list row holder gets one tile, built on its first bind and reused after that. Tapping a
 * tile opens ViewPagerActivity with the category, the function name and the tapped item's image.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.ViewPagerActivity;

public class CV_ShowAlbum extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{

	public CV_ShowAlbum(Context context) {
		super(context);
	}

	public CV_ShowAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be set before setFunctionList below, which receives it.
		functionName = "news";
		
		filter.setVisibility(View.GONE);
		
		listView.setListMode(4);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
	}

	/**
	 * This screen has no filter buttons: the count is 0, and items and titles are null.
	 */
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
		// The pager pages through the album's pictures, starting at the tapped one.
		Intent itent = new Intent();
		itent.putExtra("category", categoryId);
		itent.putExtra("functionName", functionName);
		// optString yields an empty string when the item has no "image".
		itent.putExtra("cur_image", ((JSONObject) vh.getItemData()).optString("image"));
		itent.setClass(act, ViewPagerActivity.class);
		act.startActivity(itent);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		//小图片
		if(vh.objects.isEmpty()){
			((LinearLayout)vh.layout.getParent()).setPadding(2, 0, 0, 0);
			WindowManager manage =	act.getWindowManager();
			Display display	= manage.getDefaultDisplay();
			LinearLayout.LayoutParams lp =
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (display.getWidth() - 2)/ 4 - 2, 1);
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			vh.layout.setLayoutParams(lp);
			
			

			LayoutInflater vi = (LayoutInflater)this.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE); 
			RelativeLayout item = (RelativeLayout)vi.inflate(
					R.layout.listitem_albumitem, null, false);
			
			vh.objects.add(item.findViewById(R.id.albumImage));
			vh.objects.add(item.findViewById(R.id.albumText));
			// Caption background alpha 100 out of 255 keeps the photo visible behind the text.
			item.findViewById(R.id.albumText).getBackground().setAlpha(100);
			vh.layout.addView(item);
		}
		
		vh.setItemData(js);
		//生成文本块
		try {
			((TextView)vh.objects.get(1)).setText(js.optString("title"));
			// The caption is set before the image loads, so a missing "image" still shows the
			// title and leaves the old image in a reused tile.
			listView.getImageLoader().loadImage(act, (ImageView)vh.objects.get(0), js.getString("image")+"&trim=true");            		
		} catch (Exception e) {
		}
	}

	
}
