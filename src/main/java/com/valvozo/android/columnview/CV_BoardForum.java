/*
 * Shows a board's post list ("postlist" for the current categoryId) with the filter bar hidden,
 * and draws each row with a PostListItemView. The title bar's right button builds a JSON request
 * with function 1302, the category and request code 1000, and hands it to the activity's
 * checkLogin, so posting goes through that login check. Tapping a row opens a ColumnActivity for
 * function 1301, using the row's id as the category.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.android.view.PostListItemView;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 板块帖子列表
 */
public class CV_BoardForum extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{

	public CV_BoardForum(Context context) {
		super(context);
	}
	
	public CV_BoardForum(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		functionName = "postlist";
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName,categoryId);
		listView.setDelegate(this);
		
		tb.title().setText("板块帖子列表");
		tb.right().setVisibility(VISIBLE);
		tb.right().setText("发帖");
		tb.right().setPadding(10, 0, 10, 0);		
		tb.right().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					// Any JSON error is swallowed, so the click then does nothing.
					JSONStringer js = new JSONStringer();
					js.object()
					.key("function").value(1302)
					.key("category").value(categoryId)
					.key("activity_request_code").value(1000)
					.endObject();
					((ValvozoBaseActivity)act).checkLogin(js.toString());
				}
				catch(Exception e){}
			}
			
		});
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
		Long forumId = vh.itemId;
		Intent i = new Intent();
		try{
			JSONStringer js = new JSONStringer();
			js.object()
			.key("function").value(1301)
			.key("category").value(forumId)
			.endObject();	
			// If building the JSON fails, the activity is still started below, only without the
			// json_object extra.
			i.putExtra("json_object", js.toString());
		}
		catch(Exception e){};
		i.setClass(act,ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// Holders are reused: the row view is created and attached only once, and each later bind
		// just reapplies data to objects[0].
		if (vh.objects.isEmpty()){
			View vv = new PostListItemView(act,null);
			vh.objects.add(vv);
			vh.layout.addView(vv);
		}
		
		try{
			PostListItemView lv = (PostListItemView)vh.objects.get(0);
			lv.applyData(js);
		}
		catch(Exception e){}
	}

}
