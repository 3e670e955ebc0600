/*
 * Lists notification messages with auto load-more; each row shows a description and a formatted
 * time. Tapping a row marks it read locally with isUse set to 1, sends an item_edit request for
 * its messageID, then reads functionName, contentid and pcatid from the row's url query to open
 * the target function. Command 110 reloads the list after the superclass has handled it.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ValvozoCompanyBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CV_CompanyMessageList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	/**
	 * A single formatter per view is reused for every row bind.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public CV_CompanyMessageList(Context context) {
		super(context);
	}
	
	
	public CV_CompanyMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "companymessage";
		
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.title().setText("通知消息");
		
	}
	
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		JSONObject js = (JSONObject) vh.getItemData();
		
		//更新已读状态，点击跳转页面
		try {
			DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
			if(js.has("isUse")) {
				js.remove("isUse");
			}
			// The updated row is written back to local storage under this list's function name and
			// category.
			js.put("isUse", 1); //更新已读状态
			dataUtil.updateFunctionItem(this.functionName, categoryId, js);
			
			ValvozoCompanyAPITask task = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
			task.setCompanyId(dataUtil.getCompanyId());
			task.setAction("item_edit");
			// The item id is passed inside the ticket string as an itemid parameter taken from
			// messageID.
			task.setTicket(dataUtil.checkTicket() +"&func=companymessage&itemid="+js.getLong("messageID"));
			task.setColumnView(this);
			task.execute(0);
			
			// read functionName, contentid and pcatid from the url query
			String functionName = "";
			String contentid = "";
			String pcatid = "";
			String url = js.getString("url");
			// "page?functionName=news&contentid=5&pcatid=2" yields news, 5 and 2. A url without
			// "?" throws here and the catch swallows it, after the read state and request have
			// already gone out.
			String[] urlParts = url.split("\\?")[1].split("&");
			for(int i=0;i<urlParts.length; i++){
				String[] pair = urlParts[i].split("=");
				if("functionName".equals(pair[0])) {
					functionName = pair[1];
				}else if("contentid".equals(pair[0])) {
					contentid = pair[1];
				}else if("pcatid".equals(pair[0])) {
					pcatid = pair[1];
				}
			}
			long functionId = 0;
			// A contentid of "0" looks the function up with false, any other value with true.
			if("0".equals(contentid)) {
				functionId = ColumnViewFactory.functionNameToId(functionName, false);
			}else {
				functionId = ColumnViewFactory.functionNameToId(functionName, true);
			}
			// Ids above 10000 go as the second argument and ids from 1 to 9999 as the first. An id
			// of exactly 10000 or of 0 starts nothing, and an empty pcatid or contentid makes
			// Long.valueOf throw into the catch.
			if(functionId>10000 && functionId>0) {
				((ValvozoBaseActivity) act).startFunctionActivity(0, (int)functionId, Long.valueOf(pcatid), Long.valueOf(contentid));
			}else if(functionId<10000 && functionId>0) {
				((ValvozoBaseActivity) act).startFunctionActivity((int)functionId, 0, Long.valueOf(pcatid), Long.valueOf(contentid));
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// Inflation happens once per holder; objects 0 and 1 are the content and time text views.
		if(vh.objects.isEmpty()) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater layoutInflation = (LayoutInflater)getContext().getSystemService(inflater);
			RelativeLayout item = (RelativeLayout) layoutInflation.inflate(R.layout.listitem_companymessage_item, null, false);
			vh.objects.add(item.findViewById(R.id.tv_content));
			vh.objects.add(item.findViewById(R.id.tv_time));
			vh.layout.addView(item);
		}
		
		try {
			vh.itemData = js;
			
			// time is in seconds and is multiplied by 1000 for Date. A missing key throws and
			// leaves the row's previous text.
			Date dt = new Date(js.getLong("time")*1000);
	        String dayStr = sdf.format(dt);
			
			((TextView)vh.objects.get(0)).setText(js.getString("descrption"));
			((TextView)vh.objects.get(1)).setText(dayStr);
		} catch (Exception e) {
		}
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// The superclass runs first, then 110 also reloads; 0 is returned whatever the superclass
		// returned.
		super.preCommand(cmdId, param1, param2);
		if(cmdId == 110) {
			reloadData(true);
		}
		return 0;
	}
}
