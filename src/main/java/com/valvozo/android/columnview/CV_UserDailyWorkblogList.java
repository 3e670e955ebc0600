/*
 * Lists "dailyworkbloglist" entries, one row per entry with a name, a summary and a last-update
 * time. It reuses CV_FunctionItemListNew's list view, with no filter buttons, a fixed title and
 * the right title button hidden. Selecting a row looks up the cached item and opens ColumnActivity
 * with function 111. That request passes the item's boardid as category, its id and title as
 * userid and username, and the current ticket.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_UserDailyWorkblogList extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate{

	public CV_UserDailyWorkblogList(Context context) {
		super(context);
	}

	public CV_UserDailyWorkblogList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// functionName must be set before setFunctionList, which receives it together with
		// categoryId.
		functionName="dailyworkbloglist";
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.title().setText("员工日报");
		tb.right().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);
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
		Long itemId=vh.itemId;
		Intent i = new Intent();
        DT_ValvozoDataUtil t = new DT_ValvozoDataUtil(act);
        try {
        	// The cached item's id is cast to int for the lookup. A failed lookup or missing field
        	// is swallowed, and the activity then starts without the json_object extra.
        	JSONObject ji = t.getFunctionItemById(functionName, categoryId, itemId.intValue());
            JSONStringer js = new JSONStringer();
            js.object()
            .key("function").value(111L)
            .key("category").value(ji.getLong("boardid"))
            .key("ticket").value(t.checkTicket())
            .key("userid").value(ji.getLong("id"))
            .key("username").value(ji.getString("title"))
             .endObject();
            i.putExtra("json_object",js.toString());
        } catch (Exception e) {
        }
        i.setClass(act, ColumnActivity.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	@Override
	public void bindItemView(JSONObject js, com.valvozo.android.view.FunctionItemListViewNew.ViewHolder vh) {
		// An empty objects list marks a new holder. Index 0 is the name view, and it shows the
		// item's "title" field; 1 holds the summary and 2 the time.
		if (vh.objects.isEmpty()){
	        String inflater = Context.LAYOUT_INFLATER_SERVICE;  
	        LayoutInflater vi;  
	        vi = (LayoutInflater)getContext().getSystemService(inflater);  
	        LinearLayout item1=(LinearLayout) vi.inflate(R.layout.listitem_dailyworkblog_item, null, false);
	        vh.objects.add(item1.findViewById(R.id.userName));
	        vh.objects.add(item1.findViewById(R.id.itemTitle));
	        vh.objects.add(item1.findViewById(R.id.itemTime));
	        vh.layout.addView(item1);
		}
        try {
            ((TextView) vh.objects.get(0)).setText(js.getString("title"));
            ((TextView) vh.objects.get(1)).setText(js.getString("shortcontent"));
            // lastupdatetime is taken as epoch milliseconds and shown after the "最后更新：" prefix in
            // the device's default time zone.
            Date dt=new Date(js.getLong("lastupdatetime"));
            SimpleDateFormat ff=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            ((TextView) vh.objects.get(2)).setText("最后更新："+ff.format(dt));
        } catch (Exception e) {
        }
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Adds no handling of its own and passes every command to the base class.
		return super.preCommand(cmdId, param1, param2);
	}

}
