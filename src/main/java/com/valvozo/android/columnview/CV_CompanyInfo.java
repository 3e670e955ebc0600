/*
 * Shows a company information detail screen with an edit button in the title bar. The detail is
 * read from local storage. A network refresh through command 560 is requested when the detail is
 * missing, its timestamp cannot be read, it is older than a day, or the caller forces it.
 * preCommand turns 560 into an item_detail API task built from functionName, itemId, categoryId
 * and moreParams, and onCommandFinished re-reads the stored detail once the task reports back.
 * setParams supplies those ids, so it has to run before loading.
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
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyInfo extends RelativeLayout implements IColumnView {

	LinearLayout detailLayout;
	protected JSONObject itemData;
	String functionName;
	long itemId = 0;
	long categoryId = 0;
	TitleBar tb;
	
	Activity act;
	
	public CV_CompanyInfo(Context context) {
		this(context, null);
	}
	
	
	public CV_CompanyInfo(Context context, AttributeSet attrs) {
		// A ColumnViewAttributeSet is not handed to RelativeLayout; null is passed in its place.
		super(context, attrs instanceof ColumnViewAttributeSet ? null : attrs);
		this.act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_companyinfo, this);
		
		detailLayout = (LinearLayout) this.findViewById(R.id.item_detail_content);
		tb = (TitleBar) this.findViewById(R.id.titleBar);
		tb.setLeftAsBackButton();
		// The edit button is only made visible and labelled here; no click listener is attached.
		tb.right().setVisibility(View.VISIBLE);
		tb.right().setText("编辑");
		tb.title().setText("企业信息");
	}
	
	
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask task) {
		// After a 560 result, the stored detail is re-read without forcing a refresh. 560 is not
		// sent again from here, even if that detail is still missing or stale.
		if(task.getCommandId()==560) {
			itemData = new DT_ValvozoDataUtil(act).getFunctionItemDetail(functionName, itemId);
		}
		return 0;
	}
	
	@Override
	public int preCommand(int cmdId, Object firstParam, Object secondParam) {
		// Only command 560 starts a task, yet 1 is returned for every command id.
		if(560 == cmdId) {
			DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
			long companyId = dataUtil.getCompanyId();
			ValvozoCompanyAPITask task = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
			task.setCommand(cmdId, firstParam, secondParam);
			task.setColumnView(this);
			task.setAction("item_detail");
			task.setCompanyId(companyId);
			task.setTicket(dataUtil.checkTicket());
			// With itemId 7, categoryId 3 and an empty moreParams, this gives
			// "&func=<functionName>&itemid=7&pcatid=3&", keeping the trailing separator.
			task.setParams("&func="+functionName+"&itemid="+itemId+"&pcatid="+categoryId+"&"+moreParams);
			task.execute(0);
		}
		return 1;
	}
	
	public void reloadData(boolean willRefresh) {
		//先读取之前的旧数据，如果满足idle tick 继续显示旧数据，否则请求网络数据
		showDetailData(willRefresh);
	}
	
	public void showDetailData(boolean willRefresh) {
		//如果有旧数据，判断是否超过刷新周期，如果否，直接显示，若是，refresh
		DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
		// The lookup uses functionName and itemId, so both must be set before this call.
		itemData = dataUtil.getFunctionItemDetail(functionName, itemId);
		if(itemData==null) {
			willRefresh = true;
		}else {
			try {
				// lastupdatetime is compared with System.currentTimeMillis, so it is in
				// milliseconds, and 24*60*60*1000 is 86,400,000 ms. A value of 0 or below never
				// triggers a refresh here, while a missing key throws and forces one.
				long lastTime =  itemData.getLong("lastupdatetime");
				if(lastTime>0 && System.currentTimeMillis() - lastTime>24*60*60*1000) {
					willRefresh = true;
				}
			} catch (JSONException e) {
				willRefresh = true;
			}
		}
		// Command 560 is the one preCommand here turns into the item_detail request.
		if(willRefresh) {
			((ValvozoCompanyBase) act).doCommand(560, this, null);
			//进入下一步拉数据
		}
	}
	
	@Override
	public int onActivite() {
		return 0;
	}
	
	
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	
	/**
	 * Stays empty unless setParams finds a moreparams key.
	 */
	String moreParams = "";
	@Override
	public void setParams(JSONObject json) {
		try {
			// A missing contentId leaves itemId unchanged (0 at first), whereas a missing category
			// resets categoryId to 0.
			itemId = json.getLong("contentId");
		} catch (Exception e) {
		}
		try {
			categoryId = json.getLong("category");
		} catch (Exception e) {
			categoryId = 0;
		}
		try {
			if(json.has("moreparams")) {
				moreParams = json.getString("moreparams");
			}
		} catch (Exception e) {
		}
	}
}
