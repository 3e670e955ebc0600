/*
 * Lists the user's chat boards ("mychatlist", category 0). Each row shows an avatar, title,
 * last-update time, last-message preview and a red badge count. Tapping a row zeroes that row's
 * badge, updates the column badge and asks the activity to start the chat. The title-bar right
 * button opens a popup menu, built once, with one entry targeting the column of function 106 at
 * category 2 and one for function 1406 at category 0. Commands 110 and 610 refresh the shown
 * result before the superclass handles the command.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.android.view.RedPointView;
import com.valvozo.android.view.ZSEmojiTextView;
import com.valvozo.util.StringUtil;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;
import com.valvozo.widget.view.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业版聊天板块
 */
public class CV_CompanyChatList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{

	PopupMenu popMenu;

	public CV_CompanyChatList(Context context) {
		super(context);
	}
	
	public CV_CompanyChatList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		functionName = "mychatlist";
		// categoryId is set to 0 before setFunctionList, matching the 0 that getBadgeValue passes
		// for the same function name.
		categoryId = 0;
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName,categoryId);
		listView.setDelegate(this);
		listView.hideLoadMore();
		
		tb.setRightAsMenuButton();
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		moreParams = "&ticket=" + d.checkTicket();
	}

	@Override
	public void doCategory(JSONObject js) {
		super.doCategory(js);
		try {
			// For a category whose pcatid is 2, the title changes and the menu button is hidden.
			if (js.has("pcatid") && js.getInt("pcatid")==2) {
				tb.title().setText("已有群组");
				tb.right().setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getBadgeValue(){ 
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		Integer r = d.getCompanyColumnBadge("mychatlist",0l);
		return r;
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
	public int preCommand(int cmdId, Object sender, Object param2) {
		if (110==cmdId) {
			listView.showResult();
		}
		else if (610 == cmdId) {
			listView.showResult();
		}
		// 680: right title button clicked
		else if (680 == cmdId) {
			if (popMenu == null){
				popMenu = new PopupMenu(act); 
				try{
					JSONObject col = ValvozoAppUtil.getColumnByFunction(((ValvozoBaseActivity)act).getValvozoApp(), 106);
					JSONObject o,c;
					o = new JSONObject();
					o.put("title", "已有群组");
					c = new JSONObject();
					c.put("type", 1);
					// If no column has function 106, columnid falls back to 0.
					c.put("columnid", (col == null ? 0 : col.getLong("id")));
					c.put("category", 2);
					c.put("withresult", true);
					o.put("target", c);
					popMenu.addItem(o);
					o = new JSONObject();
					o.put("title", "新建群组");
					c = new JSONObject();
					c.put("type", 5);
					c.put("columnjson", new JSONObject().put("function", 1406).put("title", "新建群组").put("category", 0).put("id", 0));
					o.put("target", c);
					popMenu.addItem(o);
				}
				catch(Exception e){}
			}
			popMenu.showAsDropDown(tb.right());
		}
		
		// Every command, whether handled above or not, is also passed to the superclass, and its
		// result is returned.
		return super.preCommand(cmdId, sender, param2);
	}
	
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// title and boardtype stay empty if the row JSON lacks them; the catch stops parsing at
		// the first missing key.
		long forumId = vh.itemId;
		JSONObject js = (JSONObject)vh.itemData;
		String title="";
		String boardtype="";
		
		try{
			title =js.getString("title");
			boardtype =js.getString("boardtype");
		}
		catch(Exception e){};
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// The row's stored badge is set to 0 before the column badge is updated from the chat
		// list.
		d.updateFunctionItemBadgeForId(functionName, categoryId, (int)forumId, 0);
		d.updateColumnBadgeFromChatList(functionName,0);
		((ValvozoBaseActivity)act).startChat(forumId,title,boardtype);
	}
	
	static java.text.SimpleDateFormat ff = new  java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		
		//摆位置
		if (vh.objects.isEmpty()){
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
	        LinearLayout item2;
	            item2 = (LinearLayout)vi.inflate(R.layout.listitem_chatboard_item, null, false);
	        CircularImage iv = (CircularImage)item2.findViewById(R.id.itemImage);
			vh.objects.add(iv);
	        vh.objects.add(item2.findViewById(R.id.itemName));
			vh.objects.add(item2.findViewById(R.id.itemText));
	        vh.objects.add(item2.findViewById(R.id.itemCount));
	        vh.layout.addView(item2);
	        
	        RedPointView pv = new RedPointView(act,item2);
	        pv.setSizeContent(16);
	        pv.setColorContent(0xffffffff);
	        pv.setColorBg(0xffff0000);
	        pv.setPosition(5, 80);
	        vh.objects.add(pv);
		}
		//添加内容，每个绑定的属性要与刚放的位置对应
		try{
			// itemData and the badge are set first; an exception later, e.g. a missing title,
			// leaves the rest of the reused row with its previous content.
			vh.itemData = js;
			RedPointView bv = (RedPointView)vh.objects.get(4);
			if (js.has("badge") && js.getInt("badge") > 0){
				bv.setText(String.valueOf(js.getInt("badge")));
				bv.show();
			}
			else{
				bv.hide();
				
			}
			CircularImage iv = (CircularImage)vh.objects.get(0);
			// One-to-one rows load the other side's face thumbnail, using id 0 when otherSideId is
			// absent; group rows use the fixed group drawable.
			if(js.has("boardtype") && "USER_CONVERSATION".equals(js.getString("boardtype"))) {
				if (js.has("otherSideId")) {
					SmartImageView.loadImageUrl(iv, ValvozoAppUtil.faceSubnailUrl(js.getLong("otherSideId")), R.drawable.defaultface_man);
				}else {
					SmartImageView.loadImageUrl(iv, ValvozoAppUtil.faceSubnailUrl(0), R.drawable.defaultface_man);
				}
			}else {
				iv.setImageResource(R.drawable.defaltface_group);
			}
			
			((TextView)vh.objects.get(1)).setText(js.getString("title"));
			
			// A missing lastUpdateTime gives 0 here, but the text is then cleared below.
			Date dt=new Date(js.optLong("lastUpdateTime"));  
             
			String today = ff.format(new Date());
			String last = ff.format(dt);
			
			// Year, month and day are compared; a match shows the time, otherwise the
			// day.
			String day_today = today.substring(0,11);
			String day_last = last.substring(5,11);
			String time_last = last.substring(12,17);
			if (!js.has("lastUpdateTime")) {
				((TextView)vh.objects.get(2)).setText("");
			}else if (day_today.equals(last.substring(0,11))) {
				((TextView)vh.objects.get(2)).setText(time_last);
			}else {
				((TextView)vh.objects.get(2)).setText(day_last);
			}
			if(js.has("boardtype") && "USER_CONVERSATION".equals(js.getString("boardtype"))) {
				((ZSEmojiTextView)vh.objects.get(3)).setText(js.optString("lastPostContent"));
			}else{
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				JSONObject j = d.getLoginInfo();
				// In group rows, the sender name and a full-width colon prefix the preview only
				// when a name is present and lastPostId differs from the logged-in userid;
				// otherwise the content is shown alone.
				if (js.has("lastPostId") && js.has("lastPostUserName") && !js.getString("lastPostUserName").equals("") && (j.getLong("userid") != js.getLong("lastPostId"))) {
					((ZSEmojiTextView)vh.objects.get(3)).setText(StringUtil.checkNull(js.getString("lastPostUserName")) + "："+js.optString("lastPostContent"));
				}else {
					((ZSEmojiTextView)vh.objects.get(3)).setText(js.optString("lastPostContent"));
				}
			}
		}
		catch(Exception e){}
	}
	
}
