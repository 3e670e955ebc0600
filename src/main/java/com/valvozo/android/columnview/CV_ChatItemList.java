/*
 * Chat screen for one board that lists "chatlist" messages with load-more hidden and a
 * ChatInputView docked at the bottom, routing activity commands through preCommand. Command 600
 * delivers an outgoing ChatItemData, which is stamped with board, time and login data and passed
 * to the activity's message interface. Command 610 reloads the list for this board and may scroll
 * to the newest row. Commands 620 and 630 open the photo dialog and send a picked file through the
 * input view, which getBottomView must have created first.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.columnactivity.ValvozoMessageActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ValvozoMessageInterface;
import com.valvozo.android.view.ChatInputView;
import com.valvozo.android.view.ChatListItemView;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.widget.view.PopupMenu;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天板块界面
 */
public class CV_ChatItemList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{

	ChatInputView chatInputView;
	
	public CV_ChatItemList(Context context) {
		super(context);
	}
	
	public CV_ChatItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		functionName = "chatlist";
		filter.setVisibility(View.GONE);
		disableAutoRefresh = true;
		listView.setListMode(0);
		listView.setFunctionList(functionName,categoryId);
		listView.setDelegate(this);
		listView.setDivider(null);
		listView.hideLoadMore();
		listView.setBackgroundColor(0xfff3f3f3);
		dockBottom = true;
		
		tb.setRightAsMenuButton();
		tb.title().setText("对话信息");
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// Query suffix carrying the login ticket as read at construction time.
		moreParams = "&ticket=" + d.checkTicket();
		
	    takePhoto = new TakePhotoUtil(act);
		((ValvozoBaseActivity)act).doCommand(640,takePhoto,null);
	}
	PopupMenu popMenu;
	TakePhotoUtil takePhoto;
	@Override
	public int preCommand(int commandId, Object sender,  Object parameter){
		super.preCommand(commandId,sender,parameter);
		// 680: right title button clicked
		if (680 == commandId){
			// The menu is built on the first click only, and boardType is read at that moment, so
			// a later setParams does not change its items.
			if (popMenu == null){
				popMenu = new PopupMenu(act); 
				try{
					JSONObject o = new JSONObject();
					o.put("title", "对话信息");
					JSONObject c = new JSONObject();
					c.put("type", 5);
					c.put("columnjson", new JSONObject().put("function", 1406).put("title", "对话信息").put("category", categoryId).put("id", 0));
					o.put("target", c);
					// One-to-one conversations (USER_CONVERSATION) get only the refresh item.
					if(!"USER_CONVERSATION".equals(boardType)){
						popMenu.addItem(o);
					}
					
					popMenu.addItem(new PopupMenu.MenuItem("刷新", null, new Runnable(){
						@Override
						public void run() {
							new DT_ValvozoDataUtil(act);
							reloadData(true);
						}
					}));
				}
				catch(Exception e){}
			}
			popMenu.showAsDropDown(this);
		}
		else if (620 == commandId){
			takePhoto.showDialog();
		}
		else if (630 == commandId){
			String fileName = (String)sender;
			chatInputView.sendImageFile(fileName);
		}
		else if (600 == commandId){
			ChatItemData cd = (ChatItemData)sender;
			cd.setBoardId(this.categoryId);
			cd.setCreatedTime((new Date()).getTime());
			cd.setLocalPid(0L);
			
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			cd.setCompanyId(d.getCompanyId());
			JSONObject js = d.getLoginInfo();
			// All login fields share one try, so a missing key skips the remaining setters, but
			// the message is still sent below.
			try{
				cd.setTicket(d.checkTicket());
				cd.setCompanyId(d.getCompanyId());
				cd.setUserId(js.getLong("userid"));
				cd.setUsername(js.getString("username"));
				cd.setNickname(js.getString("nickname"));
			}catch (Exception e){
				
			}
			
			// The hosting activity must be a ValvozoMessageActivity, otherwise the cast throws.
			ValvozoMessageInterface srv = ((ValvozoMessageActivity)act).getMessageInterface();
			srv.sendMessage(cd);			
		}
		else if (610  == commandId){
			long boardId = (Long)sender;
			int minId = (Integer)parameter;
			
			if (boardId == this.categoryId){
				int cnt = listView.getRowCount();
				int last = listView.getLastVisiblePosition();
				reloadData(false);
				// Scroll to the newest row when minId is negative or the user was already near the
				// end. With 20 rows before the reload, a last visible position of 18 qualifies and
				// 17 does not.
				if (minId < 0 || last >= cnt - 2){
					int cnt1 = listView.getRowCount();
					listView.setSelection(cnt1 - 1);	
				}
			}
		}
		return 0;
	}
	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		if (vh.objects.isEmpty()){
			View vv = new ChatListItemView(act,null);
			vh.objects.add(vv);
			vh.layout.addView(vv);
		}
		// itemData is kept so onItemSelected can read the row's JSON.
		vh.itemData = js;
		try{
			ChatListItemView lv = (ChatListItemView)vh.objects.get(0);
			lv.applyData(js);
		}
		catch(Exception e){}
	}

	@Override
	public void doCategory(JSONObject js) {
		super.doCategory(js);
	}

	//board type
	String boardType = "";
	@Override
	public void setParams(JSONObject p) {
		// A missing boardtype keeps the previous value (initially empty) and prints the stack
		// trace; super.setParams still runs.
		try {
			boardType = p.getString("boardtype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.setParams(p);
	}

	@Override
	View getBottomView() {
		chatInputView = new ChatInputView(act,null);
		return chatInputView;
	}
	
	@Override
	String getMoreParameters() {
		  DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		  StringBuilder sb = new StringBuilder();
		  sb.append("&chat=1");
		  // Example: with stored items whose smallest id is 120, the result is
		  // "&chat=1&minid=120"; with no stored items it is just "&chat=1".
		  if(d.getFunctionItemCount(functionName,categoryId) > 0) {
		   sb.append("&minid=").append(d.getFunctionItemMinId(functionName,categoryId));
		  }
		  return sb.toString();
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		JSONObject js = (JSONObject)vh.itemData;
		try{
			if(js.has("read_status")){
				int status = js.getInt("read_status");
				// A message still at status 0 more than 60000 ms after its createtime counts as
				// failed (-1).
				if(status == 0 && js.has("createtime")){
					long st = js.getLong("createtime");
					long ct = (new Date()).getTime();
					if(ct - st > 60000){  //一分钟超时
						status = -1;
					}
				}
				if(status == -1 && js.has("imagelist")){
					String image = js.getString("imagelist");
					// imagelist holds a JSON-array string, and removing backslashes, brackets and
					// quotes leaves the bare path before it is resent, e.g. ["/x/a.jpg"] becomes
					// /x/a.jpg.
					image = image.replace("\\", "");
					image = image.replace("[", "");
					image = image.replace("\"", "");
					image = image.replace("]", "") ;
					chatInputView.sendImageFile(image);
				}
			}
		}
		catch(Exception e){}
	}
}
