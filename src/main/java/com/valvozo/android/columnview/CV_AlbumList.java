/*
 * Shows a grid of photo albums on top of CV_FunctionItemListNew. The constructor hides the
 * inherited filter bar, puts the shared list view in grid mode for the "albumlist" function, and
 * registers itself as the list delegate. bindItemView builds one album cell the first time it sees
 * a holder and fills it from the item's JSON on every call. onItemSelected opens ColumnActivity on
 * function 1402, with the album id as category and a fixed title.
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

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_AlbumList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate
{
	public CV_AlbumList(Context context)
	{
		super(context);
	}

	public CV_AlbumList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.functionName = "albumlist";
		
		this.filter.setVisibility(View.GONE);
		
		//设置列表模式为网格
		this.listView.setListMode(2);
		//设置列表展示的功能
		this.listView.setFunctionList(this.functionName, this.categoryId);
		//设置列表回调
		this.listView.setDelegate(this);
	}

	/**
	 * No filter buttons are reported, so the title and item lookups below are never needed and
	 * return null.
	 */
	@Override
	public int getFilterButtonCount()
	{
		return 0;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx)
	{
		return null;
	}

	@Override
	public String getFilterButtonTitle(int i)
	{
		return null;
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder holder)
	{
		Long albumId = holder.itemId;
		
		Intent i = new Intent();
		JSONStringer js = null;
		try
		{
			js = new JSONStringer();
			js.object().key("function").value((long)1402)
				.key("category").value(albumId)
				.key("title").value("照片列表")
				.endObject();
			// If building the JSON throws, this line is skipped and the activity is still started
			// without the json_object extra.
			i.putExtra("json_object", js.toString());
		}
		catch (Exception e){}
		
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder holder)
	{
		// An empty objects list marks a new holder: the cell is inflated once, and its image and
		// text views are cached at indexes 0 and 1 for later binds.
		if(holder.objects.isEmpty())
		{
			((LinearLayout)holder.layout.getParent()).setPadding(2, 0, 0, 0);
			WindowManager manage = act.getWindowManager();  
			Display display = manage.getDefaultDisplay(); 
			// The height is half the display width less the padding. On a 1080 px wide display it
			// is (1080-2)/2-2 = 537 px, and weight 1 shares the free space.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					(display.getWidth()-2)/2-2, 1);
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			holder.layout.setLayoutParams(lp);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			RelativeLayout item = (RelativeLayout)vi.inflate(R.layout.listitem_albumitem, null, false);
			holder.objects.add(item.findViewById(R.id.albumImage));
			holder.objects.add(item.findViewById(R.id.albumText));
			item.findViewById(R.id.albumText).getBackground().setAlpha(100);	//设置alpha为0-255
			
			holder.layout.addView(item);
		}
		try
		{
			// A missing itemcount, title or image field throws and skips the rest of the binding.
			// For example, title "Trip" with itemcount 12 shows "Trip，照片12张".
			int cnt = js.getInt("itemcount");
			String title = js.getString("title");
			((TextView)holder.objects.get(1)).setText(title+"，照片"+cnt+"张");
			
			// "&trim=true" is appended to the image URL as given, and the result is loaded into
			// the cached ImageView.
			this.listView.getImageLoader().loadImage(
					act,
					(ImageView)holder.objects.get(0),
					js.getString("image")+"&trim=true");
		}
		catch (Exception e){}
	}
}
