/*
 * Hosts a bundled local HTML page for creating or editing a chat group and drives it through
 * javascript: URLs, while the page calls back through the object registered as "userclient".
 * Members picked elsewhere arrive through preCommand 690 and wait in selectedList until the page
 * has finished its first load. After that load, onLoadFinished either pushes them into the page
 * or, for an existing board, first requests board info as command 700. The 700 reply fills in the
 * name and members and makes the page read-only when the logged-in user is not the owner. Saving
 * posts command 710, and a well-formed reply closes the activity.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyChatToTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CV_CreateChatGroupView extends CV_WebView {
	/**
	 * Set once the page's first load completes; until then, members that are picked stay queued
	 * instead of being pushed into the page.
	 */
	boolean isLoaded = false;
	/**
	 * Picked members not yet sent to the page, each with userid, username and nickname;
	 * addMemberList empties it after pushing.
	 */
	ArrayList<JSONObject> selectedList = new ArrayList<JSONObject>();
	/**
	 * Board being edited, read from the "category" param; 0 means a new group, so no board info is
	 * requested.
	 */
	long boardId = 0;

	public CV_CreateChatGroupView(Context context) {
		super(context);
	}
	
	public CV_CreateChatGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		progressBar.setVisibility(View.GONE);
		showProgress = false;
		toolbar.setVisibility(View.GONE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Registered before the page loads so its script can reach showAlert, addMember and
        // createOrUpdateGroup under the name "userclient".
        webView.addJavascriptInterface(new CreateGroupClientScriptInterface(), "userclient");
            
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        lp.bottomMargin = 0;
		webView.setLayoutParams(lp);
		
		loadUrl("file:///android_asset/login/creategroup.html");
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String s) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not escaped again; for example O'Neil becomes O\'Neil.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Sends each queued member to the page as its own addNewMember call, then empties the queue so
	 * a later call cannot add the same members twice.
	 */
	void addMemberList() {
		StringBuilder sb = new StringBuilder();
		for (JSONObject ji:selectedList) {
			// The builder is reused, so it is reset to keep the previous member's script out of
			// this URL.
			sb.setLength(0);
			try {
				// A member missing userid, username or nickname throws here and is skipped, while
				// the others are still sent.
				sb.append("javascript:addNewMember(").append(ji.getLong("userid")).append(",'")
				  .append(escapeJs(ji.getString("username"))).append("', '")
				  .append(escapeJs(ji.getString("nickname"))).append("');");
				webView.loadUrl(sb.toString());
			} catch (Exception e) {
			}
		}
		
		selectedList.clear();
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Member picker result; resultCode 1 means members were chosen.
		if (cmdId==690) {
			int resultCode =(Integer) param1;
			if (resultCode == 1) {
				Intent i = (Intent)param2;
				try {
					String userid = i.getStringExtra("userlist");
					String nickname = i.getStringExtra("usernamelist");
					String username = i.getStringExtra("namelist");
					// Ids are joined with underscores but names with commas, and the lists are
					// matched by index: "5_7" with "Ann,Bo" gives two entries. If a name list is
					// shorter, the index error ends the loop, and only the entries built before it
					// stay queued.
					String []userlist = userid.split("_");
					String []nicklist = nickname.split(",");
					String []namelist = username.split(",");
					for (int j=0;j<userlist.length;j++) {
						JSONObject ji = new JSONObject();
						ji.put("userid", Long.valueOf(userlist[j]));
						ji.put("username", namelist[j]);
						ji.put("nickname", nicklist[j]);
						
						selectedList.add(ji);
					}
				} catch (Exception e) {}
				
				// Before the first load, entries stay queued and onLoadFinished sends them.
				if (isLoaded) {
					addMemberList();
				}
			}
		} else if (cmdId==710) {
			// Save reply: the activity closes only when the reply parses and holds boardinfo with
			// a boardType; any failure leaves the screen open with no message.
			String resultString =(String) param1;
			try {
				JSONObject jo = new JSONObject(resultString);
				JSONObject board = jo.getJSONObject("boardinfo");
				board.getString("boardType");
				
				act.finish();
				
				jo.getString("title");
			} catch (Exception e) {
			}
			// Returns here without passing this command on to the base class.
			return 0;
		} else if (cmdId==700) {
			// Board info reply, requested from onLoadFinished for an existing board.
			String resultString =(String) param1;
			try {
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				long userId = d.getLoginInfo().getLong("userid");
				
				JSONObject dict = new JSONObject(resultString);
				
				JSONObject board = dict.getJSONObject("boardinfo");
				String boardType = board.getString("boardType");
				if (boardType.equals("USER_GROUP_CONVERSATION")) {
					boolean isMine=false;
					long ownerId = board.getLong("ownerId");
					if (userId==ownerId) {
						isMine = true;
					}
					
					String js = "javascript:updateName('" + escapeJs(board.getString("boardName")) + "');";
					webView.loadUrl(js);
					// Non-owners get a read-only page; members are then added with addNewMember
					// for the owner and with addNewMember2 for everyone else.
					if (!isMine) {
					    webView.loadUrl("javascript:makeReadOnly();");
					}
					webView.loadUrl("javascript:changeAction();");
					
					JSONArray arr = dict.getJSONArray("userlist");
					for (int i=0;i<arr.length();i++) {
						JSONObject uu = arr.getJSONObject(i);
						if (isMine) {
							js = "javascript:addNewMember(" + uu.getLong("userid") + ", '" + escapeJs(uu.getString("username")) + "', '" + escapeJs(uu.getString("nickname")) + "');";
						} else {
							js = "javascript:addNewMember2(" + uu.getLong("userid") + ", '" + escapeJs(uu.getString("username")) + "', '" + escapeJs(uu.getString("nickname")) + "');";
						}
						
						webView.loadUrl(js);
					}
					
					// Members picked before this reply arrived are appended after the board's
					// existing members.
					addMemberList();
				} else if (boardType.equals("USER_CONVERSATION")) {
					// For one-to-one and department chats, only the name is shown and both member
					// sections are hidden; other board types leave the page unchanged.
					webView.loadUrl("javascript:updateName('" + escapeJs(board.getString("boardName")) + "');");
					webView.loadUrl("javascript:makeReadOnly();");
					webView.loadUrl("javascript:document.getElementById('forAddMember').style.display='none';");
					webView.loadUrl("javascript:document.getElementById('showGroupMember').style.display='none';");
				} else if (boardType.equals("COMPANY_DEPARTMENT_CHAT")) {
					webView.loadUrl("javascript:updateName('" + escapeJs(board.getString("boardName")) + "');");
					webView.loadUrl("javascript:makeReadOnly();");
					webView.loadUrl("javascript:document.getElementById('forAddMember').style.display='none';");
					webView.loadUrl("javascript:document.getElementById('showGroupMember').style.display='none';");
				}					
			} catch (Exception e) {
			}
		}
		
		return super.preCommand(cmdId, param1, param2);
	}
	
	@Override
	public void setParams(JSONObject ja) {
		try {
			// A missing or non-numeric category leaves boardId at its previous value.
			boardId=ja.getLong("category");
		} catch (Exception e) {
		}
		
		super.setParams(ja);
	}
	
	@Override
	void onLoadFinished(WebView view, String url) {
		// The isLoaded check makes this run only once, so later finished loads of this page or of
		// other URLs do nothing here.
		if (url.equals("file:///android_asset/login/creategroup.html") && !isLoaded) {
			isLoaded=true;
			// For an existing board, queued members are sent by the 700 handler after the board's
			// own members instead of here.
			if (boardId!=0) {
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				Long cid = ((ValvozoBaseActivity)act).getCompanyId();
				ValvozoCompanyChatToTask t = new ValvozoCompanyChatToTask((ValvozoCompanyBase)act);
				t.setCommandId(700);
				t.setAction("chatto");
				t.setCompanyId(cid);
				t.setTicket(d.checkTicket());
				t.setMoreParams("getinfo=1&boardid=" + boardId);
				t.execute(0);
				
			} else {
				addMemberList();
			}
		}
	}
	
	class CreateGroupClientScriptInterface {
		String userid = "";
		public CreateGroupClientScriptInterface() {
		}
		
		@JavascriptInterface
		public void showAlert(String msg) {
			final String msg1 = msg;
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(act, msg1, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		@JavascriptInterface
		public void addMember(String un) {
			// The id string is kept in a field that the posted runnable reads when it runs.
			userid = un;
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						JSONArray itemlist = new JSONArray();
						
						// Comma-separated ids each become an item with empty names; the queue is
						// cleared and the picker column for function 105 is opened as type 5 with
						// forresult 2000.
						String[] useridArray = userid.split(",");
						for (int i=0;i<useridArray.length;i++) {
							JSONObject jb = new JSONObject();
							jb.put("userid", useridArray[i]);
							jb.put("nickname", "");
							jb.put("username", "");
							itemlist.put(jb);
						}
					
						selectedList.clear();
	
						JSONObject col = ValvozoAppUtil.getColumnByFunction(((ValvozoBaseActivity)act).getValvozoApp(), 105);
						JSONObject ja = new JSONObject();
						ja.put("type", 5);
						
						JSONObject jt = new JSONObject(col.toString());
						jt.put("creategroup", 1);
						jt.put("itemlist", itemlist);
						jt.put("ischatgroup", 1);
						ja.put("columnjson", jt);
						ja.put("forresult", 2000);
						
						((ValvozoBaseActivity)act).itemAction(new JSONObject().put("target", ja));
					} catch (Exception e) {
					}
				}
			});
		}
		
		
		@JavascriptInterface
		public void createOrUpdateGroup(String groupName, String forUsers) {
			final String gn = groupName;
			final String us = forUsers;
			act.runOnUiThread(new Runnable() {
				public void run() {
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					Long cid = ((ValvozoBaseActivity)act).getCompanyId();
					ValvozoCompanyChatToTask t = new ValvozoCompanyChatToTask((ValvozoCompanyBase)act);
					t.setAction("chatto");
					t.setCompanyId(cid);
					t.setCommandId(710);
					t.setTicket(d.checkTicket());
					t.setMoreParams("subaction=creategroup&boardid=" + boardId);
					t.addPostParam("groupName", gn);
					t.addPostParam("forUsers", us);
					t.execute(0);
				}
			});
		}
	}
}
