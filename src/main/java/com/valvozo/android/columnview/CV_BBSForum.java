/*
 * Shows the forum list on top of CV_FunctionItemListNew, with the list view in mode 0 for the
 * "forumlist" function, the filter bar hidden and the title set to 论坛 (forum). Each holder gets
 * its row inflated once and filled with the title, post count and short content. Tapping a row
 * opens ColumnActivity on function 1003, with the forum id as category.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_BBSForum extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate
{
	public CV_BBSForum(Context context)
	{
		super(context);
	}

	public CV_BBSForum(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.functionName = "forumlist";
		
		this.filter.setVisibility(View.GONE);
		
		//设置列表模式
		this.listView.setListMode(0);
		//设置列表展示的功能
		this.listView.setFunctionList(this.functionName, this.categoryId);
		//设置列表回调
		this.listView.setDelegate(this);
		
		//初始化TitleBar
		this.tb.title().setText("论坛");
	}

	/**
	 * No filter buttons are reported, so the title and item lookups return null.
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
		Long forumId = holder.itemId;
		
		Intent i = new Intent();
		JSONStringer js = null;
		try
		{
			js = new JSONStringer();
			js.object().key("function").value((long)1003)
				.key("category").value(forumId)
				.endObject();
			// If building the JSON throws, the intent carries no extra, but the activity is still
			// started.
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
		// The first bind of a holder inflates the row and caches its four views in this order:
		// image, name, count, text. Later binds reach them by index.
		if(holder.objects.isEmpty())
		{
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			LinearLayout item = (LinearLayout)vi.inflate(R.layout.listitem_bbsforum_item, null, false);
			holder.objects.add(item.findViewById(R.id.itemImage));
			holder.objects.add(item.findViewById(R.id.itemName));
			holder.objects.add(item.findViewById(R.id.itemCount));
			holder.objects.add(item.findViewById(R.id.itemText));
			
			holder.layout.addView(item);
		}
		// The image view is hidden on every bind. A missing field stops the binding at that point;
		// for example, itemcount "25" renders as 主帖：25.
		try
		{
			((ImageView)holder.objects.get(0)).setVisibility(View.GONE);
			((TextView)holder.objects.get(1)).setText(js.getString("title"));
			((TextView)holder.objects.get(2)).setText("主帖："+js.getString("itemcount"));
			((TextView)holder.objects.get(3)).setText(js.getString("shortcontent"));
		}
		catch (Exception e){}
	}
}
