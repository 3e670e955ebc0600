/*
 * Detail view for one item of a named function. It shows cached detail through a delegate or
 * fetches fresh detail as command 560. setParams sets itemId, categoryId and moreParams;
 * onActivite calls showDetailData. That method uses the cache unless it is missing, unreadable or
 * more than a day old, and otherwise issues command 560. preCommand builds the "item_detail"
 * request for 560 unless itemId is in the local id list. onCommandFinished checks the reply's
 * status and runs showDetailData again on success. An optional filter sees every command id first.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.utils.ImageLoader;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoCompanyBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_FunctionDetailEmpty extends RelativeLayout implements IColumnView {
	LinearLayout contentLayout;
	Activity act;
	
	TitleBar tb;
	protected ImageLoader imageLoader;
	protected JSONObject itemData;
	
	ColumnViewMethodFilter filter;
	String functionName;
	String moreParams = "";
	long itemId=0;
	long categoryId=0;
	
	public CV_FunctionDetailEmpty(Context context) {
		super(context);
	}
	
	public CV_FunctionDetailEmpty(Context context, AttributeSet attrs) {
        // A ColumnViewAttributeSet is replaced by null, so the RelativeLayout superclass gets no
        // XML attributes from it.
        super(context, attrs instanceof ColumnViewAttributeSet ? null : attrs);
        act = (Activity)context;
		imageLoader = new ImageLoader(act);

		if(shouldInitView()){			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.columnview_functiondetailempty, this);
			contentLayout = (LinearLayout)findViewById(R.id.item_detail_content);
	
			tb = (TitleBar)findViewById(R.id.titleBar);	
			tb.setLeftAsBackButton();
			tb.right().setVisibility(View.GONE);
		}
		
		// Registers 0 as local, so the default itemId of 0 never triggers a server fetch.
		addLocalId(0l);
	}
	
	/**
	 * When an override returns false, contentLayout and tb stay null.
	 */
	boolean shouldInitView(){
		return true;
	}
	
	ArrayList<Long> localIds;
	/**
	 * The list is created on first use and allows duplicates.
	 */
	public void addLocalId(long localId){
		if(localIds==null)localIds = new ArrayList<Long>();
		localIds.add(localId);
	}
	/**
	 * Clearing also removes the 0 added by the constructor, so itemId 0 can then be fetched.
	 */
	public void clearLocalId(){
		if(localIds!=null)localIds.clear();
	}
	
	public void setCommandFilter(ColumnViewMethodFilter filter) {
		this.filter = filter;
	}

	public View getContentView(){
		return contentLayout;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic,ValvozoCompanyTask t) {
		// Finished commands are also passed to the filter's preCommand, and its exceptions are
		// swallowed so they cannot stop the handling below.
		if(filter!=null){
			try{
				filter.preCommand(t.getCommandId(), t.getParam1(), t.getParam2());
			}catch(Exception e){
			}
		}
		if(t.getCommandId()==560){
			ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask)t;
			if(checkResult(t1.getResult()))
				showDetailData(false);
		}
		return 0;
	}
	

	/**
	 * A status above 0 returns true. A status of 0 or less shows the server message; unparsable
	 * text, or a missing "status" or "message", shows a generic alert. For example,
	 * {"status":0,"message":"x"} shows x and returns false.
	 */
	boolean checkResult(String result){
		try{
			JSONObject js = new JSONObject(result);
			if(js.getInt("status")>0){
				return true;
			}
			((ValvozoBaseActivity)act).showAlert(js.getString("message"));
		}catch(Exception e){
			((ValvozoBaseActivity)act).showAlert("未知错误");
		}
		return false;
	}

	@Override
	public int preCommand(int command_id, Object param1, Object param2) {
		// Returns 0 only when a 560 request is skipped for a local id; every other path returns 1.
		if(filter!=null){
			try{
				filter.preCommand(command_id, param1, param2);
			}catch(Exception e){
			}
		}
		if(560 == command_id)
		{
			// local items are not fetched from the server
			if(localIds!=null)
			for(int i=0; i<localIds.size(); i++)
				if(localIds.get(i)==itemId)return 0;

			DT_ValvozoDataUtil d =new DT_ValvozoDataUtil(act);
			long companyId = d.getCompanyId();			
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
	    	t.setCommand(command_id,param1,param2);
	    	t.setColumnView(this);
			t.setAction("item_detail");
			t.setCompanyId(companyId);
			t.setTicket(d.checkTicket());
			// functionName "news", itemId 5, categoryId 2 and an empty moreParams give
			// "&func=news&itemid=5&pcatid=2&".
			t.setParams("&func="+functionName+"&itemid="+itemId+"&pcatid="+categoryId+"&"+moreParams);
			t.execute(0);			
		}
		return 1;
	}
	
	public long getItemId() {
		return itemId;
	}
	public long getCategoryId() {
		return categoryId;
	}
	
	public void reloadData(boolean willRefresh){
		showDetailData(willRefresh);
	}

	public void showDetailData(boolean willRefresh){
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		
		itemData= d.getFunctionItemDetail(functionName, itemId);
		if(itemData==null){
			willRefresh = true;
		}else{
			try {
				// lastupdatetime is compared in milliseconds with 86,400,000, that is one day; a
				// value of 0 or less never forces a refresh, and a missing key does.
				long lastTime = itemData.getLong("lastupdatetime");
				if(lastTime>0 && System.currentTimeMillis()-lastTime>24*60*60*1000)
					willRefresh = true;
			} catch (JSONException e) {
				willRefresh = true;
			}
		}

		// act must be a ValvozoCompanyBase. A caller passing true always fetches.
		if(willRefresh)
			((ValvozoCompanyBase) act).doCommand(560, this, null);
		else showResult();
	}

	
	@Override
	public int onActivite() {
		showDetailData(false);
		return 0;
	}
	
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	
	public void setFunctionName(String func){
		functionName = func;
	}
	public void setItemId(long id){
		itemId = id;
	}

	@Override
	public void setParams(JSONObject p) {
		// A missing contentId or moreparams keeps the previous value, while a missing category
		// resets categoryId to 0.
		try{ itemId = p.getLong("contentId"); }catch(Exception e){}
		try{ categoryId = p.getLong("category"); }catch(Exception e){categoryId=0;}
		try{ if(p.has("moreparams"))moreParams = p.getString("moreparams"); }catch(Exception e){}
		// 725 is not 560, so this call only runs the filter and sends no request.
		preCommand(725, p, null);
	}
	
	FunctionDetailEmptyDelegate delegate;
	/**
	 * With no delegate set, the loaded detail is kept in itemData but not displayed.
	 */
	public void showResult(){
		if(delegate!=null)delegate.showResult(itemData);
	}
	public void setDelegate(Object d) {
		// A null argument clears the delegate; an object of another type throws
		// ClassCastException.
		delegate = (FunctionDetailEmptyDelegate)d;
	}
	
	public interface FunctionDetailEmptyDelegate{
		public void showResult(JSONObject item);
	}
}
