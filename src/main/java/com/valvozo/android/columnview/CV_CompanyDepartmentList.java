/*
 * Shows a paged list of company departments and works in one of two modes chosen by setParams. In
 * management mode, tapping a row or the add button fills a bottom panel for adding, editing or
 * deleting a department. When creategroup is positive, tapping a row instead returns the
 * department to the calling activity and closes it. Command 800 carries action, name, ranks and
 * departmentId, which EditDepartment posts to the company API. onCommandFinished then hides the
 * panel and reloads the list when the server answers with status 1.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyDepartmentList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {
	private CV_DepartmentBottomView bottomView;
	/**
	 * Filled from the tapped row or from setParams; stays 0 when no row was tapped and no positive
	 * departmentid was passed.
	 */
	private Long departmentId = 0L;
	private String departmentName = "";
	private Integer ranks = 0;
	/**
	 * Passed back unchanged as the rank extra in pick mode; -1 unless setParams found a rank.
	 */
	private int rank = -1;
	public CV_CompanyDepartmentList(Context context) {
		super(context);
	}
	
	public CV_CompanyDepartmentList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// These inherited fields must be assigned before setFunctionList reads them, so the list
		// queries this function.
		functionName = "companydepartment";
		categoryId = 0l;
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.right().setVisibility(View.VISIBLE);
		tb.setRightAsAdd();
		tb.title().setText("部门管理");
		// The add button clears the panel's name, ranks and id so it opens as a blank form;
		// hideEditButton(1) here versus 0 for a tapped row selects the panel's mode.
		tb.right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomView.setName("");
				bottomView.setRanks(0);
				bottomView.setDepartmentId(0L);
				bottomView.setVisibility(View.VISIBLE);
				bottomView.hideEditButton(1);
			}
		});
		DT_ValvozoDataUtil d =new DT_ValvozoDataUtil(act);
		// Appended to each list request, carrying the ticket read when the view is constructed.
		moreParams = "&ticket=" + d.checkTicket();
	}

	@Override
	View getBottomView() {
		// Called by the parent to build the panel; it starts hidden and is shown by the add button
		// or a row tap.
		bottomView = new CV_DepartmentBottomView(act, null);
		bottomView.setVisibility(View.GONE);
		return (View)bottomView;
	}

	/**
	 * Nonzero switches onItemSelected from filling the panel to returning the choice.
	 */
	int createGroup=0;
	@Override
	public void setParams(JSONObject p) {
		super.setParams(p);
		try {
			// getInt throws when creategroup is absent, and the empty catch then leaves the view
			// in management mode; in pick mode the add button is hidden.
			if (p.getInt("creategroup")>0) {
				createGroup = p.getInt("creategroup");
				tb.right().setVisibility(View.GONE);
				tb.title().setText("选择部门");
				if(p.has("departmentid") && p.getLong("departmentid")>0) {
					departmentId = p.getLong("departmentid");
				}
				if(p.has("rank")) {
					rank = p.getInt("rank");
				}
			}
		} catch(Exception e) {}
	}
	
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// Row JSON stored by bindItemView.
		JSONObject js = (JSONObject)vh.itemData;

		try {
			// A missing key stops the remaining reads, so later fields keep values from a
			// previously tapped row.
			departmentId = js.getLong("id");
			departmentName = js.getString("name");
			ranks = js.getInt("ranks");
		} catch(JSONException e) {
		}
		if (createGroup>0) { //新建圈子
			Intent i = new Intent();
			i.putExtra("departmentid", String.valueOf(departmentId));
			i.putExtra("rank", rank);
			i.putExtra("departmentname", departmentName);
            // Result code 2 carries the id as a string, the rank from setParams and the name; the
            // activity closes right after.
            act.setResult(2, i);
            act.finish();
		} else {//部门管理
			bottomView.setVisibility(View.VISIBLE);
			bottomView.hideEditButton(0);
			bottomView.setName(departmentName);
			bottomView.setRanks(ranks);
			bottomView.setDepartmentId(departmentId);
		}

	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		if(vh.objects.isEmpty()) {
			// Holders are reused, so the item view is created only for a new holder and refilled
			// on each bind.
			View vv = new DepartmentItemView(act , null);
			vh.objects.add(vv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			vh.layout.addView(vv, lp);
		}
		vh.itemData = js;

		try {
			DepartmentItemView lv = (DepartmentItemView) vh.objects.get(0);
            lv.applyData(js);
		} catch(Exception e) {
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes an open panel and consumes the key; otherwise false lets the activity handle
		// it. A repeat count of 0 ignores repeats from a held key.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0 && bottomView.getVisibility()==View.VISIBLE) {
			bottomView.setVisibility(View.GONE);
			result=true;
		}
		return result;
	}
	
	@Override
	public int preCommand(int cmdId, Object data, Object extra) {
		super.preCommand(cmdId, data, extra);

		if(cmdId==800){
			JSONObject js =(JSONObject)data;
			try {
				String action = js.getString("action");
				String name = js.getString("name");
				String ranks = js.getString("ranks");
				// This local departmentId shadows the field, which is not changed here. A missing
				// key skips the request and only prints the stack trace.
				String departmentId =js.getString("departmentId");
				EditDepartment(action,departmentId,name,ranks);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return 0;
	}

	/**
	 * action names the operation that onCommandFinished later matches against item_add, item_edit
	 * and item_delete. setColumnView hands this view to the task before it runs.
	 */
	void EditDepartment(String action,String id,String name,String r) {

		DT_ValvozoDataUtil d =new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
		t.setCompanyId(d.getCompanyId());
		t.setAction(action);
		t.addPostParam("func", "companydepartment");
		t.addPostParam("ticket", d.checkTicket());
		t.addPostParam("itemid", id);
		t.addPostParam("name",name);
		t.addPostParam("ranks", r);
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("正在提交信息", "请稍等");
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		JSONObject j = new JSONObject();String jstring;
		try {
			ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask)t;
		    jstring = t1.getResult();
		    // An unparsable result jumps to the catch, so no branch, toast or hideProgress runs,
		    // but the parent's onCommandFinished still does.
		    j = new JSONObject(jstring);
			if (t1.getAction().equals("item_add")) {
				// Only status 1 closes the panel and reloads the list; any non-empty message is
				// shown whatever the status.
				if (j.has("status") && j.getInt("status") == 1) {
					bottomView.setVisibility(View.GONE);
					reloadData(true);
				}
				if (j.has("message") && j.getString("message").length() > 0) {
					// Add and edit toasts put a short label before the server message; delete
					// shows the message as is.
					Toast.makeText(act, "新增" + j.getString("message"),Toast.LENGTH_SHORT).show();
				}
			} else if (t1.getAction().equals("item_edit")) {
				if (j.has("status") && j.getInt("status") == 1) {
					bottomView.setVisibility(View.GONE);
					reloadData(true);
				}
				if (j.has("message") && j.getString("message").length() > 0) {
					Toast.makeText(act, "修改" + j.getString("message"),Toast.LENGTH_SHORT).show();
				}

			} else if(t1.getAction().equals("item_delete")){
				if (j.has("status") && j.getInt("status") == 1) {
					bottomView.setVisibility(View.GONE);
					reloadData(true);
				}
				if (j.has("message") && j.getString("message").length() > 0) {
					Toast.makeText(act, j.getString("message"),Toast.LENGTH_SHORT).show();
				}
			}
			t.hideProgress();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onCommandFinished(ic, t);
	}
}
