/*
 * Lists saved drafts, each row showing title, content, a type label and the creation time. Tapping
 * a row opens the draft in a new ColumnActivity. Before it opens, the row JSON is rewritten so
 * that function is 1413 and category is 0, and the result is passed as the json_object extra.
 * Command 110 reloads the list.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyDraftList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	/**
	 * createTime is treated as epoch milliseconds and shown to the minute.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public CV_CompanyDraftList(Context context) {
		super(context);
	}

	public CV_CompanyDraftList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "publishdraft";
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.title().setText("草稿箱");
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		JSONObject js = (JSONObject)vh.getItemData();
		Intent i = new Intent();
		// 当从草稿箱进入的时候一定是草稿信息 故功能为草稿类型
		if (js.has("function")) {
			js.remove("function") ;
		}
		if (js.has("category")) {
			js.remove("category") ;
		}
		try {
			// This edits the row's stored JSON in place, so the list item itself keeps these
			// values after the tap.
			js.put("function", 1413) ;
			js.put("category", 0);
		} catch (JSONException e) {

		}

		i.putExtra("json_object", js.toString());
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		if(vh.objects.isEmpty()) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			LinearLayout item = (LinearLayout)vi.inflate(R.layout.listitem_draft_item, null, false);
			// The four TextViews are stored in this order, and the code below reads them back by
			// index 0 to 3.
			vh.objects.add(item.findViewById(R.id.tv_title));
			vh.objects.add(item.findViewById(R.id.tv_content));
			vh.objects.add(item.findViewById(R.id.tv_cate));
			vh.objects.add(item.findViewById(R.id.tv_time));
			vh.layout.addView(item);
		}
		try {
			vh.itemData = js;
			// Any missing key or bad value ends the update silently, leaving the later fields
			// showing text from the previously bound row.
			Date dt = new Date(js.getLong("createTime"));
			String dayStr =sdf.format(dt);
			((TextView)vh.objects.get(0)).setText(js.getString("title"));
			((TextView)vh.objects.get(1)).setText(js.getString("content"));
			// Type 1 gets one label and any other integer gets the other.
			if(js.getInt("type")==1){
				((TextView)vh.objects.get(2)).setText("新闻");
			} else {
				((TextView)vh.objects.get(2)).setText("通知");
			}
			((TextView)vh.objects.get(3)).setText(dayStr);

		} catch(Exception e) {
		}
	}

	@Override
	public int preCommand(int cmdId, Object data, Object extra) {
		super.preCommand(cmdId, data, extra);
		// Other command ids are handled only by the parent; 0 is returned in every case.
		if (cmdId==110) {
			reloadData(true);
		}
		return 0;
	}
}
