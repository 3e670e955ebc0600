/*
 * Shows a function's item list for one category as a column view, inside a pull-to-refresh
 * container with a category filter and a title bar. Loading is a chain of numbered commands sent
 * through the hosting activity: 500 drops the cached categories and requests 510, and 510 fetches
 * "item_category" from the server. When 510 finishes, the cached categories are pushed into the
 * filter and 530 is requested with refresh set, and 530 fetches one "item_list" page. When 530
 * finishes, the list and its load-more footer are updated. setFunctionName must be called before
 * setCategoryId or setParams, because both hand the current functionName to the list view.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.android.view.MoreFunctionItemFilter;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.view.ValvozoPullRefreshContainerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public  class CV_FunctionItemListNew extends LinearLayout implements IColumnView, MoreFunctionItemFilter {
	JSONObject skin;
	/**
	 * Sent as clientcolumnid with each item_list request; setParams reads it from "id", and it
	 * also picks the column skin.
	 */
	long clientColumnId=0;
	long categoryId;
	FunctionItemListViewNew listView;
	ValvozoPullRefreshContainerView containerView ;
	String functionName;
	/**
	 * When true, the list scrolls to its last row after each display of data.
	 */
	boolean dockBottom=false;
	/**
	 * Set by a pull-down gesture and cleared once the 530 result arrives; while set, 530 requests
	 * a full refresh from offset 0.
	 */
	boolean pulldownRefreshing=false;
	/**
	 * When true, reloadData does not check the cache's age and only follows the caller's
	 * willRefresh.
	 */
	boolean disableAutoRefresh=false;
	/**
	 * Appended raw to the request parameters, so it must begin with "&" to form a separate
	 * parameter.
	 */
	String moreParams;
	Activity act;
	ColumnViewMethodFilter commandfilter;
	FunctionItemListFilter filter;
	TitleBar tb;
	public CV_FunctionItemListNew(Context context) {
		super(context);
	}
	
	

public CV_FunctionItemListNew(Context context, AttributeSet attrs) {
		// A ColumnViewAttributeSet is not handed to LinearLayout; null is passed in its place.
		super(context, attrs!=null&&attrs instanceof ColumnViewAttributeSet?null:attrs);
		// The context must be an Activity; commands are later sent through it as
		// ValvozoCompanyBase.
		act=(Activity)context;
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.columnview_functionitemlist_new, this);
		
        containerView = (ValvozoPullRefreshContainerView)findViewById(R.id.result_list_container);
        listView=(FunctionItemListViewNew)findViewById(R.id.product_list_view);
        containerView.setList(listView);
        filter=(FunctionItemListFilter)findViewById(R.id.result_list_filter);
        filter.setMoreFilter(this);
        tb=(TitleBar)findViewById(R.id.titleBar);
        // The title bar's side buttons are hidden; only the title text is used, and setParams sets
        // it.
        tb.left().setVisibility(View.GONE);
        tb.right().setVisibility(View.GONE);
        containerView.setOnRefreshListener(new ValvozoPullRefreshContainerView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				CV_FunctionItemListNew.this.onPulldownRefresh();
			}
        	
        });
  	
	   // getBottomView and getHeaderView return null here, so the extra containers stay hidden
	   // unless a subclass overrides them.
	   View bv=getBottomView();
	   if(bv!=null){ 
		   LinearLayout l1=(LinearLayout)findViewById(R.id.linear_content);
		   LinearLayout addview=(LinearLayout)findViewById(R.id.add_view);
		   addview.setVisibility(View.VISIBLE);
		   addview.addView(bv);
	   }
	   
	   View hv=getHeaderView();
	   if(hv!=null){   
		   LinearLayout addhview=(LinearLayout)findViewById(R.id.add_headerview);
		   addhview.setVisibility(View.VISIBLE);
		   addhview.addView(hv);
	   }
	   
	   listView.enableLoadMore();
	}


	public void setMoreParams(String moreParams){
		this.moreParams=moreParams;
	}

	public void setFunctionName(String funcName){
		this.functionName=funcName;
	}
	
	public void setCategoryId(long catId){
		this.categoryId=catId;
		// Uses whatever functionName holds at this moment, so the name has to be set first.
		listView.setFunctionList(functionName,categoryId);
	}
	
	public long getCategoryId(){
		return categoryId;
	}
	View getBottomView(){
		return null;
	}
	View getHeaderView(){
		return null;
	}
public View getListView(){
	return listView;
}


public void onPulldownRefresh(){
	// Setting the flag before the command makes the later 530 request send refresh=1 and f=0.
	pulldownRefreshing=true;
	// 500: reload categories, then the item list
	((ValvozoCompanyBase)act).doCommand(500, this, null);
	
}

public int getFilterButtonCount(){
	return 0;
};
public List<JSONObject> getFilterButtonItem(int idx){
	return null;
};
public String getFilterButtonTitle(int i){
	return null;
}

public void filterButtonSelected(int buttonId,int position){
	// The filter selection is saved under this function and category before the current column
	// view is told to restart its list with 550.
	this.filter.saveFilterState(functionName, categoryId);
	IColumnView ic=(IColumnView)((ValvozoCompanyBase)act).getCurrentColumnView();
	
	 ((ValvozoCompanyBase)act).doCommand(550, ic, 0);
}

protected void initFilterStyle(int ss,String style){
	filter.init(ss,style);
}

/**
 * Extra parameters appended after moreParams on each item_list request; empty here.
 */
String getMoreParameters(){
	return "";
}

/**
 * Shows only cached data; errors while applying it are printed, not rethrown.
 */
public void showListData(){
	DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
	JSONObject js=d.getFunctionCategory(functionName, categoryId);
	
	try{
		 doCategory(js);
		 listView.showResult();
		
	}
	catch(Exception e){
		e.printStackTrace();
	}
}

public void reloadData(boolean willRefresh){
	DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
	JSONObject js=d.getFunctionCategory(functionName, categoryId);
	
	// The cache is refreshed if it is missing, has no readable lastupdatetime, or is more than
	// 86400000 ms old. For example, a lastupdatetime two days old forces a refresh, while a value
	// of 0 skips the age test.
	if(!disableAutoRefresh){
	if(js==null)
		willRefresh=true;
	else try{
		long lastTime=js.getLong("lastupdatetime");
		// refresh when the cached data is older than one day
		if(lastTime>0&&System.currentTimeMillis()-lastTime>86400000L)
			willRefresh=true;
	}
	catch(JSONException e){
		willRefresh=true;
	}
	}
	// On refresh, the cached data is shown first and then the network reload starts with 500.
	if(willRefresh){
		showListData();
		if(dockBottom) listView.scrollToBottom();
		((ValvozoCompanyBase)act).doCommand(500, this, null);
	}
	else{
		try{
			doCategory(js);
			listView.showResult();
			if(dockBottom) listView.scrollToBottom();
		}
		catch(Exception e){
			//本地数据出错时，直接发起请求去重新获取数据
			((ValvozoCompanyBase)act).doCommand(500, this, null);
		}	
	}
}

public void clearListData(){
	DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
	// Deletes the locally stored items for this function and category, then redraws the now-empty
	// list.
	d.clearFunctionItemList(functionName, categoryId);
	listView.showResult();
}


public  void doCategory(JSONObject js) {
	
	// Errors from the optional method filter are swallowed so that the filter bar is still
	// updated.
	if(commandfilter!=null)
		try{commandfilter.doCategory(js);}
		catch(Exception e){}
	
	try{
		filter.setCategoryList(js);
		// Restoring must follow setCategoryList, so the saved selection applies to the new
		// category entries.
		filter.restoreFilterState(functionName, categoryId);
	}
	catch(Exception e){
	}
}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask) t;
		String jstring = t1.getResult();
		try {
			JSONObject jo = new JSONObject(jstring);
			// A response with status 1 triggers command 750 for any command id.
			if(jo.has("status")&&jo.getInt("status") ==1){
				((ValvozoBaseActivity)act).doCommand(750, null, null);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(t.getCommandId()==510){
			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
			// The category data is read back from the local store after 510 finishes; then 530 is
			// sent with Boolean true, which forces a refresh from offset 0.
			JSONObject js=d.getFunctionCategory(functionName, categoryId);
			doCategory(js); 
			((ValvozoCompanyBase)act).doCommand(530, this, new Boolean(true));
			
		}
		else if(t.getCommandId()==530){
					// A cancelled and a succeeded task both stop the load-more and pull indicators, but
					// only a succeeded one updates the list.
					if(t.getResultStatus()==ValvozoCompanyTask.RS_CANCELED){

			    	  	listView.finishLoadMore();
			    		if(pulldownRefreshing){pulldownRefreshing=false;containerView.completeRefresh();}
					}
					else if (t.getResultStatus()==ValvozoCompanyTask.RS_SUCCEEDED){
						String result=((ValvozoCompanyAPITask)t).getResult();
			    		
			    		listView.showResult();
			    		 listView.finishLoadMore();
			    		 try{
			    			JSONObject j=new JSONObject(result);
			    			// Either "true" or "1" in ended hides the load-more footer; a missing
			    			// or unreadable ended leaves the footer shown.
			    			if("true".equals(j.getString("ended"))||"1".equals(j.getString("ended")))
			    				listView.hideLoadMore();
			    			else
			    				listView.showLoadMore();
			    		}
			    		 catch(Exception e){
			    			 listView.showLoadMore();
			    		 }
				    		if(pulldownRefreshing){pulldownRefreshing=false;containerView.completeRefresh();}
				    		if(dockBottom) listView.scrollToBottom();
					}
					// Runs for every 530 outcome, including statuses other than cancelled or
					// succeeded.
					listView.invalidateViews();
			
		}

		else if(t.getCommandId()==570){
			// After an item_delete request, the list is redrawn from local data.
			listView.showResult();
		}
		return 0;
	}
	
	public  void setCommandFilter(ColumnViewMethodFilter filter){
		commandfilter=filter;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		int ret=0;
		// The method filter's return value is ignored, and its exceptions are swallowed.
		if(commandfilter!=null)
			try{commandfilter.preCommand(cmdId, param1, param2);}
			catch(Exception e){}
		
		 if(540==cmdId){
				// param2 must be a Long; the cast is outside the try, so any other type throws out
				// of preCommand.
				Long productId=(Long)param2;
				Intent i=new Intent();
				try{
					
					JSONStringer js=new JSONStringer();
					// Builds {"function":1002,"contentId":id} and passes it to ColumnActivity as
					// the json_object extra.
					js.object().key("function").value(1002L).key("contentId").value(productId).endObject();
					i.putExtra("json_object", js.toString());
				}
				catch(Exception e){}
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				ret=1;
			}
			else if(500==cmdId){
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				// The cached category data is cleared before 510 is requested; 500 returns 0 while
				// the other handled ids return 1.
				d.setFunctionCategory(functionName, categoryId, null);
				
						((ValvozoCompanyBase)act).doCommand(510, this, null);
						ret=0;
			}
			else if(510==cmdId){
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
				t.setCommand(cmdId, param1, param2);
				t.setColumnView(this);
				t.setAction("item_category");
				t.setTicket(d.checkTicket());
				t.setCompanyId(d.getCompanyId());
				// A null moreParams becomes "" from now on. For example, func "news" and category
				// 3 give "&func=news&pcatid=3".
				if(moreParams==null) moreParams="";
				t.setParams("&func="+functionName+"&pcatid="+categoryId+moreParams
						);
				t.execute(0);
				return 1;
				
			}
			else if(550==cmdId){
				
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				// Clears the stored items and restarts first loading, so paging begins again from
				// empty.
				d.clearFunctionItemList(functionName, categoryId);
				listView.showResult();
				listView.resetFirstLoad();
				listView.firstLoad();
				
				return 1;
				
			}
			else if(570==cmdId){
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
				t.setCommand(cmdId, param1, param2);
				t.setColumnView(this);
				t.setAction("item_delete");
				t.setCompanyId(d.getCompanyId());
				if(moreParams==null) moreParams="";
				// param2 is written straight into itemid.
				t.setParams("&func="+functionName+"&pcatid="+categoryId+"&itemid="+param2+moreParams
						);
				t.execute(0);
				return 1;
				
			}
			else if(530==cmdId){
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				// The number of cached items is used as the paging offset f when the request is
				// not a refresh.
				int count=d.getFunctionItemCount(functionName, categoryId);

				String catParams="";
				  long catId=0;
				   // Category and button filters only add parameters while the filter bar is
				   // visible.
				   if(filter.getVisibility()==View.VISIBLE){
					 {
						   int selId=filter.getSelectedCategoryIndex();
						   // Index 0 leaves catid at 0; index 2 takes the category stored at
						   // position 1.
						   if(selId>0)
						   try{
							   JSONObject o=d.getFunctionCategoryAtIndex(functionName, categoryId, selId-1);
							   catId=o.getLong("id");
							   
						   }
						   catch(Exception e){
							   
						   }
					   }
					   {
						   // getFilterButtonCount returns 0 here, so this loop adds nothing unless
						   // a subclass overrides it.
						   int ct=getFilterButtonCount();
						   for(int i1=0;i1<ct;i1++){
							int idx=filter.getSelectedPosition(i1);
							List<JSONObject> mi=getFilterButtonItem(i1);
							try{
								// Each button's selected entry adds its "value" string; a missing
								// entry or value is skipped.
								catParams+="&"+mi.get(idx).getString("value");
								}
								catch(Exception e){}
						   }
					   }
				   }

				boolean refresh=pulldownRefreshing;
				if(!refresh)
					try{
						// A null or non-Boolean param2 throws here and is caught, so refresh stays
						// false.
						refresh=(Boolean)param2;
					}
				catch(Exception e){}
				
				// A refresh sends refresh=1&f=0; otherwise, with 20 items cached, f=20 asks for
				// the next page.
				if(refresh)
					catParams+="&refresh=1&f=0";
				else
					catParams+="&f="+count;
				ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
				t.setCommand(cmdId, param1, param2);
				t.setColumnView(this);
				t.setAction("item_list");
				t.setCompanyId(d.getCompanyId());
				t.setTicket(d.checkTicket());
				String mm="";
				
				// The highest and lowest cached item ids are sent as fmaxid and fminid, alongside
				// the offset.
				long maxId=d.getFunctionItemMaxId(functionName, categoryId);
				long minId=d.getFunctionItemMinId(functionName, categoryId);
				if(moreParams!=null)mm+=moreParams;
				mm+=getMoreParameters();
				t.setParams("&clientcolumnid="+clientColumnId+"&func="+functionName+
						"&pcatid="+categoryId+"&catid="+catId
						+"&fmaxid="+maxId+"&fminid="+minId
						+catParams
						+mm
						);
				t.execute(0);
				return 1;
			}
		return ret;
	}

	@Override
	public int onActivite() {
		// Activation follows the cache-first path; a network reload happens only if the cache is
		// missing, stale or unreadable.
		reloadData(false);
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public void setParams(JSONObject p) {
		
		try{
			// A missing or non-numeric category falls back to 0, and likewise for id.
			categoryId=p.getLong("category");
		}
		catch(Exception e){
			categoryId=0;
		}
		try{
			clientColumnId=p.getLong("id");
		}
		catch(Exception e){
			clientColumnId=0;
		}
		
		try{tb.title().setText(p.getString("title"));}
		catch(Exception e){}
		
		try {
			JSONObject valvozoApp=((ValvozoBaseActivity)act).getValvozoApp();
	   	    skin=ValvozoAppUtil.getColumnSkin(valvozoApp, this.clientColumnId);
	   	    if(skin!=null){
	   	    	// Looks up the drawable skin_<skinId>_view_background_image in the application
	   	    	// package; a result of 0 means none exists, and the background is left unchanged.
	   	    	int resId=getResources().getIdentifier(((ValvozoBaseActivity)act).getApplicationPackageName()+":drawable/skin_"
	   	    			+skin.getLong("id")+"_view_background_image", null, null);
			    if(resId!=0)
			    	listView.setBackgroundResource(resId);
	   	    }
	   	 listView.setSkin(skin);
		} catch (Exception e) {
		}
		// Needs functionName to have been set before setParams is called.
		listView.setFunctionList(functionName, categoryId);
	}

}
