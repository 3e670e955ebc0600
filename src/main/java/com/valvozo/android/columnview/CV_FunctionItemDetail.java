/*
 * Shows one item's detail as a list filled from locally cached data. onActivite calls
 * showDetailData, which reads the cached item and shows it unless it is missing, has an unreadable
 * timestamp or is more than a day old; in that case it asks the activity to run command 560.
 * preCommand answers 560 by starting an item_detail API task that reports back to this view, and
 * onCommandFinished then reads the cache again and calls showResult. The adapter takes its row
 * count, enabled state and views from getViewCount, isRowEnabled and getViewAt, which return zero,
 * false and null here, so no rows show unless they are overridden.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_FunctionItemDetail extends RelativeLayout implements IColumnView {

	String functionName;
	/**
	 * Stays 0 until setParams finds a contentId; it goes into the cache lookup and the request.
	 */
	long itemId = 0;
	
	ListView listView;
	TitleBar tb;
	Activity act;
	
	/**
	 * Holds the latest cached detail and is passed to getViewAt for every row.
	 */
	protected JSONObject itemData;
	protected ImageLoader imageLoader;

	public CV_FunctionItemDetail(Context context) {
		super(context);
	}

	public CV_FunctionItemDetail(Context context, AttributeSet attrs){
		// A ColumnViewAttributeSet reaches RelativeLayout as null, so it is not parsed as XML
		// attributes; any other set is passed through.
		super(context, (attrs instanceof ColumnViewAttributeSet) ? null : attrs);
		// The context must be an Activity, or this cast throws; later casts also need it to be a
		// ValvozoCompanyBase and a ValvozoBaseActivity.
		act = (Activity)context;
		imageLoader = new ImageLoader(act);
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	
		// Inflating with this as root attaches the layout's children here, which the findViewById
		// calls below depend on.
		inflater.inflate(R.layout.columnview_functionitemdetail, this);
		listView = (ListView)findViewById(R.id.detail_list_view);
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.setLeftAsBackButton();
		tb.right().setVisibility(View.GONE);
		tb.title().setText("新闻标题");
	}
	
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t){
		// 560: item detail loaded
		if (t.getCommandId() == 560){
			// The result is read from the cache, not from the task, so the task is relied on to
			// have stored it there.
			itemData = new DT_ValvozoDataUtil(act).getFunctionItemDetail(functionName, itemId);
			showResult();
		}
		return 0;
	}
	
	@SuppressWarnings("unused")
	public int preCommand(int cmdId, Object param1, Object param2){
		// 560: load the item detail from the server
		if (560 == cmdId){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			long companyId = d.getCompanyId();
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			t.setCommand(cmdId, param1, param2);
			// Registering this view routes the finished task back to onCommandFinished with
			// command 560.
			t.setColumnView(this);
			t.setAction("item_detail");
			t.setCompanyId(companyId);
			// For example, functionName "news" and itemId 42 give "&func=news&itemid=42".
			t.setParams("&func=" + functionName + "&itemid=" + itemId);
			t.execute(0);
			return 1;
		}	
		
		return 1;
	}
	
	public void reloadData(boolean willRefresh){
		showDetailData(willRefresh);
	}

	void showDetailData(boolean willRefresh) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		
		itemData = d.getFunctionItemDetail(functionName, itemId);
		if (itemData == null){
			willRefresh = true;
		}
		else{
			try {
				long lastTime = itemData.getLong("lastupdatetime");
				// A lastTime of 0 or less skips the age check; a timestamp 90,000,000 ms old
				// exceeds 86,400,000 ms (24 hours) and forces a refresh.
				if (lastTime > 0 && (System.currentTimeMillis() - lastTime) > 86400000){
					willRefresh = true;
				}
			}
			catch (JSONException e){
				willRefresh = true;
			}
		}
		
		// Command 560 fetches the item. When it completes, onCommandFinished reads the cache again
		// and shows it without fetching again.
		if (willRefresh){
			((ValvozoCompanyBase)act).doCommand(	560, this, null);			
		}
		else{
			showResult();
		}
	}

	public int onActivite() {
		// Passing false lets a fresh cache be shown without a server request.
		showDetailData(false);
		return 0;
	}

	public TitleBar getTitleBar() {
		return tb;
	}

	public void setParams(JSONObject params) {
		try {
			// Without contentId, itemId keeps its previous value.
			itemId = params.getLong("contentId");
		}
		catch (Exception e){}		
						
		long clientColumnId = 0;
		try {
			// The column id selects the skin; when it is missing, 0 is passed to getColumnSkin.
			clientColumnId = params.getLong("id");
		}
		catch (Exception e){
			clientColumnId = 0;
		}
				
		try{
			JSONObject valvozoApp = ((ValvozoBaseActivity) act).getValvozoApp();
			JSONObject skin = ValvozoAppUtil.getColumnSkin(valvozoApp, clientColumnId);
			if (skin != null){
				StringBuilder sb = new StringBuilder();
				// For skin id 7 the name is "<package>:drawable/skin_7_view_background_image";
				// with a fully qualified name, getIdentifier needs no type or package and returns
				// 0 when nothing matches.
				sb.append(((ValvozoBaseActivity)act).getApplicationPackageName())
					.append(":drawable/skin_")
					.append(skin.getLong("id"))
					.append("_view_background_image");

				int resId = getResources().getIdentifier(sb.toString(), null, null);
				if (resId != 0){
					listView.setBackgroundResource(resId);
					// This throws, and the catch below swallows it, when the list's runtime class
					// does not itself declare the field; the skin background is already set.
					// Otherwise ListView's over-scroll footer drawable is cleared.
					Field f = listView.getClass().getDeclaredField("mOverScrollFooter");
					if (f != null){
						f.setAccessible(true);
						f.set(listView, null);
					}
				}
					
			}
		}
		catch (Exception e){}

	}
	
	boolean isRowEnabled(int position){
		return false;
	}

	int getViewCount(){
		return 0;
	}
	
	@SuppressWarnings("unused")
	View getViewAt(int position, ViewGroup parent, JSONObject itemDetail){
		return null;
	}
	
	FunctionItemDetailAdapter itemAdapter = null;
	public void showResult(){
		// The first call creates and attaches the adapter; later calls only notify it, so getView
		// reads the current itemData again.
		if (itemAdapter == null){
			itemAdapter = new FunctionItemDetailAdapter();
			listView.setAdapter(itemAdapter);
		}
		else{
			itemAdapter.notifyDataSetChanged();
		}
	}
	
	class FunctionItemDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getViewCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position){
			return isRowEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// convertView is not reused, so getViewAt builds every row from itemData.
			return CV_FunctionItemDetail.this.getViewAt(position, parent, itemData);
		}
	}
}
