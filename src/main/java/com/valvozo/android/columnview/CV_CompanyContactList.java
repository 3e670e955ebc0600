/*
 * A column view that lists company contacts and works either as a browser or as a multi-select
 * picker, depending on the JSON given to setParams. In browse mode a tap opens the user's detail
 * screen (function 1410). In picker mode a tap toggles the user in the selection lists and reloads
 * the list, so bindItemView can re-mark each row's "selected" flag. The OK button either returns
 * the selection as the activity result or, in the reporting-relationship mode, posts it as a
 * "workviewer" task. The reply to that task reaches onCommandFinished, which shows a toast and
 * finishes the activity.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.ContactListItemView;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoCompanyBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CV_CompanyContactList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{
	/**
	 * These three lists are appended together on every add, but only the id list decides which
	 * rows bindItemView marks as selected.
	 */
	ArrayList<Long> selectedUserArray = new ArrayList<Long>();
	ArrayList<String> selectedNickNameArray = new ArrayList<String>();
	ArrayList<String> selectedUserNameArray = new ArrayList<String>();
	/**
	 * Set from the "type" param; a value of 1 means user management, with an add button and a
	 * reload on command 110.
	 */
	private int type = 0;
	/**
	 * A user id that cannot be toggled in picker mode; 0 means no user is excluded, because the
	 * check also requires a value above 0.
	 */
	private long owerId = 0;
	public CV_CompanyContactList(Context context) {
		super(context);
	}
	public CV_CompanyContactList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "companycontactlist";
		if(attrs!=null && attrs instanceof ColumnViewAttributeSet){
			initFilterStyle(FunctionItemListFilter.ST_NORMAL, ((ColumnViewAttributeSet)attrs).getColumnViewStyle());
		}else{
			initFilterStyle(FunctionItemListFilter.ST_NORMAL, null);
		}
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
        // The login ticket is carried as extra query text for list requests.
        moreParams = "&ticket="+d.checkTicket();
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor,ValvozoCompanyTask t){
		// The cast sits outside the try, so every task that finishes here must be a
		// ValvozoCompanyAPITask.
		ValvozoCompanyAPITask at = (ValvozoCompanyAPITask) t;
		String rst = at.getResult();
		try {
			// A reply that is not JSON goes to the catch, so no toast is shown and the activity is
			// not finished, but super is still called.
			JSONObject jo = new JSONObject(rst);
			if(at.getAction().equals("workviewer")){
				// Only status 1 counts as a success; a missing or other status shows the failure
				// toast, and the activity finishes in both cases.
				if(jo.has("status") && jo.getInt("status")==1){
					Toast toast = Toast.makeText(act, "汇报关系保存成功！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					Toast toast = Toast.makeText(act, "汇报关系保存失败！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				act.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onCommandFinished(reactor,t);
	}
	

	@Override
	public int preCommand(int id, Object cmd, Object v) {
		super.preCommand(id, cmd, v);
		// 110: the function list needs reloading
		if(id==110){
			// Returns 0 whatever super returned.
			if(type==1){
				reloadData(true);
			}
		}
		return 0;
	}
	@Override
	public int getFilterButtonCount() {
		// The single button offers two sort options, sort=1 (by name) and sort=2 (by join time).
		return 1;
	}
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
	@Override
	public String getFilterButtonTitle(int index) {
		return "排序方式";
	}
	
	/**
	 * 0 means browse mode; any value above 0 turns on picking with checkboxes, and 2 also hides OK
	 * and returns the result on the first tap.
	 */
	int createGroup = 0;
	@Override
	public void setParams(JSONObject obj) {
		
		super.setParams(obj);
		// Any JSON error silently stops the remaining steps; for example, a non-integer
		// creategroup also skips type and owerId.
		try {
			//表示是创建群聊或者是汇报关系
			if(obj.has("creategroup") && obj.getInt("creategroup")>0){
				createGroup = obj.getInt("creategroup");
				tb.right().setVisibility(View.VISIBLE);
				tb.setRightAsOk();
				tb.title().setText("添加人员");
				if(createGroup==2){
					// For createGroup 2 the OK button is hidden, because onItemSelected returns
					// the selection right away.
					tb.right().setVisibility(View.GONE);
					tb.title().setText("添加人员");
				}
				
				if(obj.has("isworkblog") && obj.getInt("isworkblog")==1){
					tb.title().setText("汇报关系");
					workView = 1;
					// Only ids are preloaded in this mode, so the nickname and username lists stay
					// empty.
					if(obj.has("itemlist") && obj.getString("itemlist").length()>0){
						JSONArray userlist = obj.getJSONArray("itemlist");
						for(int i=0;i<userlist.length();i++){
							JSONObject jo =userlist.getJSONObject(i);
							if(jo.has("id")){
								long id = jo.getLong("id");
								selectedUserArray.add(id);
							}
						}
					}
				}
				if(obj.has("ischatgroup") && obj.getInt("ischatgroup")==1){
					tb.title().setText("添加人员");
					
					if(obj.has("itemlist") && obj.getString("itemlist").length()>0){
						JSONArray userlist = obj.getJSONArray("itemlist");
						for(int i=0;i<userlist.length();i++){
							JSONObject jo =userlist.getJSONObject(i);
							// Entries whose userid is missing or blank are skipped; optString
							// gives "" for a missing nickname or username.
							if(jo.has("userid") && jo.getString("userid").trim().equals("")==false){
								selectedUserArray.add(jo.getLong("userid"));
								selectedNickNameArray.add(jo.optString("nickname"));
								selectedUserNameArray.add(jo.optString("username"));
							}
						}
					}
				}
				
				
				
				// The listener is set for every value of createGroup above 0, even when the button
				// is hidden.
				tb.right().setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if(workView==1){
							DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
							StringBuilder sb = new StringBuilder();
							for(int j=0;j<selectedUserArray.size();j++){
								// Ids are joined with a trailing underscore, so ids 12 and 34 give
								// "12_34_" and an empty selection gives "".
								sb.append(selectedUserArray.get(j)).append("_");
							}
							
							ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			        		t.setAction("workviewer");
							t.addPostParam("func", "toservlet_customerServlet");
							t.addPostParam("userlist", sb.toString());
							t.setCompanyId(((ValvozoBaseActivity)act).getCompanyId());
							t.addPostParam("ticket",d.checkTicket());
							// The task runs asynchronously. The result toast and finish happen in
							// onCommandFinished once the server replies.
							t.setColumnView(CV_CompanyContactList.this);
							t.execute(0);
							
						}else{
							Intent i = new Intent();
							StringBuilder sb = new StringBuilder();
							for(int j=0;j<selectedUserArray.size();j++){
								sb.append(selectedUserArray.get(j)).append("_");
							}
							i.putExtra("userlist", sb.toString());
							
							StringBuilder sb1 = new StringBuilder();
							for(int j=0;j<selectedNickNameArray.size();j++){
								sb1.append(selectedNickNameArray.get(j)).append(",");
							}
							i.putExtra("usernamelist", sb1.toString());
							StringBuilder sb2 = new StringBuilder();
							for(int j=0;j<selectedUserNameArray.size();j++){
								sb2.append(selectedUserNameArray.get(j)).append(",");
							}
							i.putExtra("namelist", sb2.toString());
							
							// Result code 1 carries userlist, usernamelist (the nicknames) and
							// namelist (the usernames), the last two joined with a trailing comma.
							act.setResult(1, i);
							act.finish();
						}
						
					}
				});
			}
			//0表示是查看详细信息，1表示添加用户
			if(obj.has("type")){
				// The type step runs after the creategroup step, so for type 1 its title and add
				// button replace those of the picker, and its listener replaces the OK listener.
				type = obj.getInt("type");
				if(type==1){
					tb.title().setText("用户管理");
					tb.right().setVisibility(View.VISIBLE);
					tb.setRightAsAdd();
					tb.right().setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							try{
								JSONObject jo = new JSONObject();
								jo.put("function",1411);
								jo.put("category", 0);
								i.putExtra("json_object", jo.toString());
							}catch(Exception e){}
							i.setClass(act,ColumnActivity.class);
							act.startActivity(i);
			        		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

						
						}
					});
				}
			}
			if(obj.has("owerId")){
				owerId = obj.getLong("owerId");
			}
		} catch (Exception e) {
			
		}
		
	}
	/**
	 * Set to 1 only by isworkblog; it decides whether OK posts to the server or returns an
	 * activity result.
	 */
	int workView = 0;
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		JSONObject js = (JSONObject) vh.itemData;
		if(createGroup>0){
			try {

				long userId = js.getLong("userid");
				// A tap on the excluded user changes nothing and, in createGroup 2, does not
				// finish the activity.
				if(owerId>0 && owerId == userId){
					return;
				}
				String nickname = js.getString("nickname");
				String username = js.getString("username");
				int i;
				// The Long is unboxed, so ids are compared by value. If the loop ends with i equal
				// to the size, the user was not found and is added; for example, with [5,9]
				// selected, tapping 9 stops at i=1 and removes that entry.
				for(i=0;i<this.selectedUserArray.size();i++){
					Long lid = this.selectedUserArray.get(i);
					if(lid==userId){
						break;
					}
				}
				if(i==this.selectedUserArray.size()){
					this.selectedUserArray.add(userId);
					selectedNickNameArray.add(nickname);
					selectedUserNameArray.add(username);
				}else{
					this.selectedUserArray.remove(i);
					selectedNickNameArray.remove(nickname);
					selectedUserNameArray.remove(username);
				}
				// Rebinds the rows so their checkboxes show the new selection.
				reloadData(false);
			} catch (Exception e) {
			}
			// This block runs even if the try above threw, returning whatever selection exists at
			// that point.
			if(createGroup>1){
				Intent i = new Intent();
				StringBuilder sb = new StringBuilder();
				for(int j=0;j<selectedUserArray.size();j++){
					sb.append(selectedUserArray.get(j)).append("_");
				}
				i.putExtra("userlist", sb.toString());
				
				StringBuilder sb1 = new StringBuilder();
				for(int j=0;j<selectedNickNameArray.size();j++){
					sb1.append(selectedNickNameArray.get(j)).append(",");
				}
				i.putExtra("usernamelist", sb1.toString());
				StringBuilder sb2 = new StringBuilder();
				for(int j=0;j<selectedUserNameArray.size();j++){
					sb2.append(selectedUserNameArray.get(j)).append(",");
				}
				i.putExtra("namelist", sb2.toString());
				act.setResult(1, i);
				act.finish();
			}
		}else{
			Intent i = new Intent();
			try{
				// js is the row's own itemData, so these edits persist on the list item; the old
				// keys are replaced by function 1410, category 0 and the current type.
				if(js.has("function")){
					js.remove("function");
				}
				if(js.has("category")){
					js.remove("category");
				}
				if(js.has("type")){
					js.remove("type");
				}
				js.put("function", 1410);
				js.put("category", 0);
				js.put("type", type);
				i.putExtra("json_object", js.toString());
			}catch(Exception e){}
			i.setClass(act,ColumnActivity.class);
			act.startActivity(i);
    		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// The row view is created once per holder and reused, so checkbox visibility is fixed when
		// the view is created.
		if(vh.objects.isEmpty()){
			View vv = new ContactListItemView(act, null);
			if(this.createGroup>0){
				vv.findViewById(R.id.select_checkbox).setVisibility(View.VISIBLE);
				vv.findViewById(R.id.arrowImage).setVisibility(View.GONE);
				
			}
			vh.objects.add(vv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vh.layout.addView(vv,lp);
		}
		vh.itemData = js;
		try {
			ContactListItemView lv = (ContactListItemView) vh.objects.get(0);
			if(createGroup>0){
				int i;
				// "selected" is rebuilt on every bind: it is set to 1 if the row's userid is in
				// selectedUserArray, otherwise to 0. A row without a userid throws while any user
				// is selected, and then applyData is skipped.
				if(js.has("selected")){
					js.remove("selected");
				}
				for(i=0;i<selectedUserArray.size();i++){
					long uid = selectedUserArray.get(i);
					long uid2 = js.getLong("userid");
					if(uid==uid2){
						js.put("selected", 1);
						break;
					}
				}
				if(!js.has("selected")){
					js.put("selected", 0);
				}
			}
			lv.applyData(js);
			
		} catch (Exception e) {
		}
	}
	
	

}
