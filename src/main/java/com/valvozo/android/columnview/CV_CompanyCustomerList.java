/*
 * A column view that lists a company's customers and offers one filter button with two sort
 * options. Tapping a row opens a web page for that customer through the activity, built from the
 * current company id and the row's "id". Command 660 records a chat board for a pair of users
 * before the command is passed on to the base class.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.CustomerListItemView;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CV_CompanyCustomerList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{
	public CV_CompanyCustomerList(Context context) {
		super(context);
	}
	public CV_CompanyCustomerList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "companycustomerlist";
		// The column style is passed on only when the attributes are a ColumnViewAttributeSet;
		// otherwise the filter uses the default style.
		if(attrs!=null && attrs instanceof ColumnViewAttributeSet){
			initFilterStyle(FunctionItemListFilter.ST_NORMAL, ((ColumnViewAttributeSet)attrs).getColumnViewStyle());
		}else{
			initFilterStyle(FunctionItemListFilter.ST_NORMAL, null);
		}
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// The login ticket is carried as extra query text for list requests.
		moreParams = "&ticket="+d.checkTicket();
	}

	// 第一步：给出筛选按钮数
	@Override
	public int getFilterButtonCount() {
		return 1;
	}
	// 第二步：给出筛选按钮的筛选内容
	@Override
	public List<JSONObject> getFilterButtonItem(int index) {
		List<JSONObject> m = new ArrayList<JSONObject>();
		try {
			JSONObject mi = new JSONObject();
			mi.put("title", "按姓名");
			mi.put("value", "sort=1");
			m.add(mi);
			JSONObject mi1 = new JSONObject();
			mi1.put("title", "按加入时间");
			mi1.put("value", "sort=2");
			m.add(mi1);
		} catch (Exception e) {
			
		}
		return m;
	}
	// 第三步：给出筛选按钮的筛选标题
	@Override
	public String getFilterButtonTitle(int index) {
		return "排序方式";
	}
	
	
	// 第四步：在选择某行后要给出的响应动作
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		JSONObject js = (JSONObject) vh.itemData;
		try{
			// The activity must be a ValvozoBaseActivity; a missing "id" on the row throws, is
			// swallowed, and no page opens.
			long companyId = ((ValvozoBaseActivity)act).getCompanyId();
			((ValvozoBaseActivity)act).startWebActivity("http://so.example/phone/customerCompanyInfo.jsp?cid="+companyId+"&ccid="+js.getLong("id"));
			
		}catch(Exception e){}
		
	}

	@Override
	public int preCommand(int id, Object cmd, Object v) {
		
		// 660: chat board notification carrying the two user ids and the board id
		if(id == 660){
			
			try {
				// cmd must be a JSON string holding userid1, userid2 and boardid; if any of them
				// is missing, nothing is stored, and super is still called afterwards.
				JSONObject js = new JSONObject((String) cmd);
				long uid1 = js.getLong("userid1");
				long uid2 = js.getLong("userid2");
				long boardid = js.getLong("boardid");
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				d.setChatBoard(uid1,uid2,boardid);
			} catch (Exception e) {
			}
			
		}
		return super.preCommand(id, cmd, v);
	}
	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// The row view is created once per holder and reused on later binds.
		if(vh.objects.isEmpty()){
			View vv = new CustomerListItemView(act, null);
			vh.objects.add(vv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vh.layout.addView(vv,lp);
		}
		vh.itemData = js;
		CustomerListItemView lv = (CustomerListItemView) vh.objects.get(0);
		lv.applyData(js);
	}
	
	

}
