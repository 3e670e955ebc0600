/*
 * Lists the items of one function category, with a category and filter bar, pull-to-refresh and
 * load-more, and drives its server loads through numbered commands run by the activity's
 * doCommand. A full reload chains 500 (reset cached categories), 510 (fetch categories; when done,
 * restore the filter, clear cached items unless pulling down, then issue 530) and 530 (fetch
 * items; when done, show them, set load-more from the "ended" flag and end the pull-down).
 * reloadData skips this chain when cached categories exist and are under a day old.
 * pulldownRefreshing is shared across these steps: onPulldownRefresh sets it, 510 then keeps the
 * cached items, 530 requests from offset 0 with refresh=1, and 530's finish clears it. Command 550
 * reloads after a filter change, 540 opens an item's detail in a new ColumnActivity, and 570
 * deletes an item.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListView;
import com.valvozo.android.view.MoreFunctionItemFilter;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.view.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_FunctionItemList extends LinearLayout implements IColumnView, MoreFunctionItemFilter{

	String functionName;
	/**
	 * functionName and categoryId key the cached categories and items and go into every request.
	 */
	long categoryId;
	long clientColumnId = 0;
	
	/**
	 * Found in setParams from clientColumnId and handed to the list view, even when null.
	 */
	JSONObject skin;	
	
	FunctionItemListView listView;
	FunctionItemListFilter filter;
	
	/**
	 * 需要滚动至底部
	 */
	boolean dockBottom = false;
	
	TitleBar tb;
	Activity act;	
	
	/**
	 * 是否正在下拉刷新
	 */
	boolean pulldownRefreshing = false;
	
	/**
	 * Appended as is to the 510, 570 and 530 requests; null counts as empty.
	 */
	String moreParams;
	
	public CV_FunctionItemList(Context context) {
		super(context);
	}

	public CV_FunctionItemList(Context context, AttributeSet attrs){
		// As in the detail view, a ColumnViewAttributeSet is not passed to the superclass.
		super(context, (attrs instanceof ColumnViewAttributeSet) ? null : attrs);

		act = (Activity)context;
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_functionitemlist, this);
	
		listView = (FunctionItemListView)findViewById(R.id.product_list_view);
		filter = (FunctionItemListFilter)findViewById(R.id.result_list_filter);
		// The filter calls back into this view for its extra filter buttons and their selections.
		filter.setMoreFilter(this);
				
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.left().setVisibility(View.GONE);
		tb.right().setVisibility(View.GONE);
		
		// Pulling the list down starts the command chain at 500 through onPulldownRefresh.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				onPulldownRefresh();
			}
		});
		
		// getBottomView returns null here, so this block is skipped; a returned view gets its own
		// area below the list, and the content keeps an 80-pixel bottom margin for it.
		View bv = getBottomView();
		if (bv != null){
			LinearLayout ly = (LinearLayout)findViewById(R.id.linear_content);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, 0, 80);
			ly.setLayoutParams(lp);
			
			LinearLayout addview = (LinearLayout)findViewById(R.id.add_view);				
			addview.setVisibility(View.VISIBLE);
			addview.addView(bv);			
		}
	}
		
	
	public void setCategoryId(long catId){
		categoryId = catId;

		// The list view is told about the new key at once.
		listView.setFunctionList(functionName, categoryId);
	}
	
	View getBottomView(){
		return null;
	}
	
	public void onPulldownRefresh(){
		// The flag is set before the command so that 510 and 530 can see it.
		pulldownRefreshing = true;
		((ValvozoCompanyBase)act).doCommand(500, this, null);
	}


	@Override
	public int getFilterButtonCount() {
		// With zero buttons, the loop in 530 adds no button values to the request.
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
	public void filterButtonSelected(int buttonId, int position) {
		// The selection is saved under the current key, so restoreFilterState can bring it back
		// after 510.
		filter.saveFilterState(functionName, categoryId);
		// The 550 command goes to the activity's current column view, which need not be this one.
		IColumnView ic = (IColumnView)((ValvozoCompanyBase)act).getCurrentColumnView();
				
		((ValvozoCompanyBase)act).doCommand(550, ic, 0);
	}
	
	protected void initFilterStyle(int ss, String style){
		filter.init(ss, style);
	}
	
	String getMoreParameters(){
		return "";
	}
	
	public void reloadData(boolean willRefresh){

		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		JSONObject js = d.getFunctionCategory(functionName, categoryId);		
		if (null == js){
			willRefresh = true;
		}
		else{
			try {
				long lastTime = js.getLong("lastupdatetime");
				// Same staleness rule as the detail view: a timestamp older than 86,400,000 ms
				// (one day) forces a reload, and a timestamp of 0 never does.
				if (lastTime > 0 && (System.currentTimeMillis() - lastTime) > 86400000){
					willRefresh = true;
				}
			}
			catch (JSONException e){
				willRefresh = true;
			}
		}

		if (willRefresh){
			((ValvozoCompanyBase)act).doCommand(	500, this, null);			
		}
		else{		
			// On the cached path, any exception while filling the filter or the list falls back to
			// a full reload through 500.
			try {
				filter.setCategoryList(js);
				filter.restoreFilterState(functionName, categoryId);
				listView.showResult();
				if (dockBottom){
					listView.scrollToBottom();
				}

			}
			catch (Exception e){
				((ValvozoCompanyBase)act).doCommand(	500, this, null);
			}
		}
	}
	
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t){
		// 510: categories loaded
		if (t.getCommandId() == 510){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			JSONObject js = d.getFunctionCategory(functionName, categoryId);
			try {
				filter.setCategoryList(js);
				filter.restoreFilterState(functionName, categoryId);
			}
			catch (Exception e){}
			
			// Any other load starts from an empty item cache; a pull-down keeps the cached items,
			// so the list stays filled while the fetch runs.
			if (!pulldownRefreshing) 
				d.clearFunctionItemList(functionName, categoryId);			
			
			((ValvozoCompanyBase)act).doCommand(530, this, null);
		}
		// 530: item list loaded
		else if (t.getCommandId() == 530){
			if (t.getResultStatus() == ValvozoCompanyTask.RS_CANCELED){
				// On cancel, the load-more and pull-down states still end, so another load or
				// pull can start.
				listView.finishLoadMore();
				if (pulldownRefreshing){
					pulldownRefreshing = false;	
					listView.onRefreshComplete();					
				}
			}
			else if (t.getResultStatus() == ValvozoCompanyTask.RS_SUCCEEDED){
				String result = ((ValvozoCompanyAPITask)t).getResult();								
				listView.showResult();
				listView.finishLoadMore();
				
				try {
					JSONObject j = new JSONObject(result);
					// "ended" counts as true when it is a boolean true or the string "1";
					// {"ended":"1"} hides load-more, while {"ended":0} or an unparsable result
					// shows it.
					if (j.optBoolean("ended") || "1".equals(j.optString("ended"))){
						listView.hideLoadMore();
					}
					else{
						listView.showLoadMore();
					}
				}
				catch (Exception e){
					listView.showLoadMore();
				}
				
				if (pulldownRefreshing){
					pulldownRefreshing = false;	
					listView.onRefreshComplete();					
				}
				
				// When dockBottom is set, each finished load scrolls to the end of the list.
				if (dockBottom){
					listView.scrollToBottom();
				}
			}
		}
		// 570: item deleted
		else if (t.getCommandId() == 570){
			listView.showResult();
		}
		return 0;
	}
	
	public int preCommand(int cmdId, Object param1, Object param2){
		// 540: open the item detail
		if (540 == cmdId){
			// param2 must be a Long or null; any other type throws here.
			Long productId = (Long)param2;
			Intent intent = new Intent();
			try {
				JSONStringer js = new JSONStringer();
				// The detail screen gets {"function":1002,"contentId":<id>} as its json_object
				// extra.
				js.object()
					.key("function").value(1002L)
					.key("contentId").value(productId)
					.endObject();								
				intent.putExtra("json_object", js.toString());
				
			}
			catch (Exception e){}
			intent.setClass(act, ColumnActivity.class);
			act.startActivity(intent);
			act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
			return 1;	
		}
		// 500: reset the categories and reload them
		else if (500 == cmdId){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			// The cached categories are set to null before 510 fetches them again.
			d.setFunctionCategory(functionName, categoryId, null);
			((ValvozoCompanyBase)act).doCommand(510, this, null);	
		}
		// 510: load the categories from the server
		else if (510 == cmdId){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			t.setCommand(cmdId, param1, param2);
			t.setColumnView(this);
			t.setAction("item_category");
			t.setCompanyId(d.getCompanyId());
			
			if (moreParams == null){
				moreParams = "";
			}
			
			t.setParams("&func=" + functionName + "&pcatid=" + categoryId + moreParams);						
			t.execute(0);
			
			return 1;
		}
		// 550: filter changed, reload the list
		else if (550 == cmdId){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			
			d.clearFunctionItemList(functionName, categoryId);
			
			listView.showResult();
			listView.resetFirstLoad();
			listView.firstLoad();
			return 1;
		}
		// 570: delete an item on the server
		else if (570 == cmdId){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);			
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			t.setCommand(cmdId, param1, param2);
			t.setColumnView(this);
			t.setAction("item_delete");
			t.setCompanyId(d.getCompanyId());	
			
			if (moreParams == null){
				moreParams = "";
			}
			
			t.setParams(
				"&func=" + functionName + "&pcatid=" + categoryId + "&itemid=" + param2
				+ moreParams);
			
			t.execute(0);
			return 1;	
			
		}
		// 530: load the item list from the server
		else if (530 == cmdId){
			
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);			
			// The number of cached items is the offset for load-more; 20 cached items give
			// "&f=20".
			int count = d.getFunctionItemCount(functionName, categoryId);
			
			String catParams = "";
			
			long catId = 0;
			if (filter.getVisibility() == View.VISIBLE){
				int idx = filter.getSelectedCategoryIndex();
				// The selected index is shifted by one: index 3 reads the cached category at
				// position 2, and index 0 leaves catId at 0.
				if (idx > 0){
					try {
						JSONObject j = d.getFunctionCategoryAtIndex(functionName, categoryId, idx - 1);
						catId = j.getLong("id");						
					}
					catch (Exception e){}
				}
				
				int ct = getFilterButtonCount();				
				// Each filter button adds "&" plus the value of its selected entry; a lookup that
				// fails skips that button.
				for (int k = 0; k < ct; k++){
					idx = filter.getSelectedPosition(k);
					List<JSONObject> mi = getFilterButtonItem(k);				
					try {
						catParams = catParams + "&" + mi.get(idx).getString("value");
					}
					catch (Exception e){}					
				}				
			}
			
			if (pulldownRefreshing){
				// A pull-down always asks for the first page and marks the request as a refresh.
				catParams += "&refresh=1&f=0";
			}
			else{
				catParams += "&f=" + count;
			}
							
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			t.setCommand(cmdId, param1, param2);
			t.setColumnView(this);
			t.setAction("item_list");
			t.setCompanyId(d.getCompanyId());
			
			String mm = "";
			
			if (moreParams != null){
				mm += moreParams;
			}
			mm += getMoreParameters();
			
			// With clientColumnId 5, function "shop", categoryId 3, catId 0, 20 cached items, no
			// pull-down and no extras, this gives
			// "&clientcolumnid=5&func=shop&pcatid=3&catid=0&f=20".
			t.setParams(
				"&clientcolumnid=" 
				+ clientColumnId 
				+ "&func=" + functionName + "&pcatid=" + categoryId + "&catid=" + catId + catParams
				+ mm
				);		
			
			t.execute(0);
			return 1;
		}
				
		return 0;
	}
	
	public int onActivite() {
		reloadData(false);
		return 0;
	}

	public TitleBar getTitleBar() {
		return tb;
	}

	public void setParams(JSONObject params) {
		try {
			// A missing category resets categoryId to 0 instead of keeping its old value.
			categoryId = params.getLong("category");
		}
		catch (Exception e){
			categoryId = 0;
		}
		
		try {
			clientColumnId = params.getLong("id");
		}
		catch (Exception e){
			clientColumnId = 0;
		}
		
		try {
			tb.title().setText(params.getString("title"));
		}
		catch (Exception e){}	
		
		try{
			JSONObject valvozoApp = ((ValvozoBaseActivity) act).getValvozoApp();
			skin = ValvozoAppUtil.getColumnSkin(valvozoApp, clientColumnId);
			if (skin != null){
				StringBuilder sb = new StringBuilder();
				sb.append(((ValvozoBaseActivity)act).getApplicationPackageName())
					.append(":drawable/skin_")
					.append(skin.getLong("id"))
					.append("_view_background_image");

				int resId = getResources().getIdentifier(sb.toString(), null, null);
				if (resId != 0){
					listView.setBackgroundResource(resId);
				}
					
			}
						
			listView.setSkin(skin);
		}
		catch (Exception e){}
		
		// This runs last, so the list view gets the categoryId read above.
		listView.setFunctionList(functionName, categoryId);
	}

}
