/*
 * Base activity for column screens. On creation it reads a raw JSON configuration into valvozoApp
 * and settles the company id, either from that configuration or from stored data. doCommand routes
 * integer command ids: the update check and database/cursor handover are handled here, and other
 * ids go to the column view passed as param1, else to each column view, else to a reactor from
 * CommandReactorFactory. onCommandFinished feeds finished work back into doCommand, and
 * IncomingHandler turns upload messages into commands. Most start* methods build a small JSON
 * string, put it under the "json_object" extra and open ColumnActivity with a slide animation.
 */
package com.valvozo.android.columnactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import com.valvozo.android.asynctask.CheckUpdateTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnview.CV_EmptyColumnView;
import com.valvozo.android.columnview.ColumnViewFactory;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.command.CommandReactorFactory;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ChatItemDataUploader;
import com.valvozo.android.service.ValvozoMessageService;
import com.valvozo.android.utils.ValvozoBaseApplication;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.view.PopupMenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Base activity that loads the app configuration and dispatches commands to its column views.
 */
public class ValvozoBaseActivity extends ValvozoMessageActivity implements ValvozoCompanyBase {
	/**
	 * Views that doCommand and onCommandFinished iterate in list order; when the list holds
	 * exactly one view, getCurrentColumnView returns it.
	 */
	protected ArrayList<IColumnView> columnViews = new ArrayList<IColumnView>();
	/**
	 * Returned by getCurrentColumnView only when the list does not hold exactly one view; null
	 * until assigned.
	 */
	protected IColumnView currentColumnView;
	
	protected View mainView;
	
	/**
	 * Created when the activity is constructed, so it handles messages on the thread that
	 * constructs the activity.
	 */
	IncomingHandler handler = new IncomingHandler();
	
	/**
	 * Wraps the same handler, so messages sent through this Messenger arrive in IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(handler);
	
	/**
	 * createDataUploader passes this handler to each uploader, tying upload results back to this
	 * activity.
	 */
	public Handler getIncomingHandler() {
		return handler;
	}
	
	/**
	 * Handles the two upload messages from the message service; any other message goes to the
	 * default Handler behaviour.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ValvozoMessageService.MSG_UPLOAD_FINISHED:
				// 670 is neither 200 nor 260, so it takes doCommand's generic path with msg.obj as
				// param1; progress is hidden after the command runs.
				doCommand(670, msg.obj, null);
				hideProgress();
				break;
			case ValvozoMessageService.MSG_UPLOAD_DATA_FINISHED:
				String responseString = null;
				if (msg.getData() != null)
					responseString = msg.getData().getString("response");
				// With no "response" key, responseString stays null and is passed on to the
				// uploader. Only the exact text "NETWORK_ERROR" skips the uploader.
				if ("NETWORK_ERROR".equals(responseString)) {
					hideProgress();
				} else {
					// For this message, msg.obj must be the uploader that sent it.
					ChatItemDataUploader up = (ChatItemDataUploader)msg.obj;
					up.doUploadFinished(responseString);
				}
				break;
			default:
				super.handleMessage(msg);				
			}
		}
	}
	
		
	/**
	 * Database handed over through command 260; it lives only until onPause or
	 * closeManagedDatabase closes it and clears the field.
	 */
	SQLiteDatabase cursorDB;
	
	/**
	 * Set from the plugin when createColumnView builds a plugin column; null for ordinary columns.
	 */
	JSONObject pluginDesc;
	
	/**
	 * Parsed configuration; null until prepareValvozo succeeds. The column lookups and
	 * skinColumnView read it.
	 */
	JSONObject valvozoApp;
	
	PopupMenu popMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after the platform setup, so a subclass's onCreate sees valvozoApp and
		// companyId prepared once super.onCreate returns.
		prepareValvozo();
	}

	/**
	 * The service is started through an implicit intent whose action is the package name plus
	 * ".CompanyMessageService"; any failure to start it is swallowed.
	 */
	public void startMessageService() {
		getSharedPreferences("CompanyMessageService", MODE_PRIVATE);
		try {
			String msgClass = this.getApplicationPackageName() + ".CompanyMessageService";
			Intent myIntent = new Intent(msgClass);
			startService(myIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns true in every case, so the result does not show whether the configuration was
	 * loaded.
	 */
	public boolean prepareValvozo() {		
		// The configuration is parsed only once. If reading or parsing fails, valvozoApp stays null
		// and the next call tries again. If a later step throws, valvozoApp is kept but companyId
		// may be left unset.
		if (valvozoApp == null) {
			String packageName = this.getApplicationPackageName();
			// The resource is found by name in the app package's raw folder. A missing resource
			// gives id 0, so openRawResource throws and the catch below handles it.
			int valvozoConfId = getResources().getIdentifier(packageName + ":raw/zhisouapp", null, null);

			StringBuilder buffer = new StringBuilder();
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(this.getResources().openRawResource(valvozoConfId), "utf-8"));
				String line = null;
				while ((line = in.readLine()) != null) {
					// Lines are joined with '\n' so the parser sees the same text, line breaks
					// included.
					buffer.append(line).append('\n');
				}
				valvozoApp = new JSONObject(buffer.toString());				
				String clientVersionType = "";
				if (valvozoApp.has("clientVersionType"))
					clientVersionType = valvozoApp.getString("clientVersionType");
				if (valvozoApp.has("clientVersionNumber"))
					valvozoApp.getInt("clientVersionNumber");
				// For a "CVT_PRIVATE" client, the configured companyId, together with the app
				// name, is written to stored data. Any other type, including a missing key, reads
				// the id back from storage instead.
				if (clientVersionType != null && clientVersionType.equals("CVT_PRIVATE")) {
					companyId = valvozoApp.getLong("companyId");
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
					d.setCompanyId(companyId);
					String companyName = getResources().getString(R.string.app_name);
					d.setCompanyName(companyName);
				} else {
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
					companyId = d.getCompanyId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
		return true;
	}
	
	public void hidePopupMenu() {
		popMenu.dismiss();
	}
	
	@Override
	public JSONObject getValvozoApp() {		
		return valvozoApp;
	}
	
	@Override
	public String getApplicationPackageName() {
		return getApplicationContext().getPackageName();
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void doCommand(int cid, Object param1, Object param2) {
		// The task keeps the command id and params, so onCommandFinished can recognise id 200 when
		// the task reports back.
		if (200 == cid) {
			CheckUpdateTask t = new CheckUpdateTask(this);
			t.setCommand(cid, param1, param2);
			t.setCompanyId(getCompanyId());
			t.execute(0);
		} else if (260 == cid) {
			// Command 260 carries an optional database in param1 and an optional cursor in param2;
			// each non-null one is taken over separately.
			if (param1 != null) {
				SQLiteDatabase db = (SQLiteDatabase)param1;
				manageDatabase(db);
			}
			if (param2 != null) {
				Cursor c = (Cursor)param2;
				manageCursor(c);
			}
		} else {
			// When param1 is not a column view, or is null, the cast throws and control moves to
			// the catch. When it is a column view, only that view sees the command, its result is
			// ignored and no reactor is asked.
			try {
				((IColumnView)param1).preCommand(cid, param1, param2);
			} catch (Exception e) {
				// param1 is not a column view: offer the command to every column view, then to a command reactor
				boolean processed = false;
				for (IColumnView ic : columnViews) {
					// The first view returning a positive value claims the command; zero or
					// negative means not handled, and the loop goes on.
					int ret = ic.preCommand(cid, param1, param2);
					if (ret > 0) {
						processed = true;
						break;
					}
				}
				if (! processed) {
					// The factory may have no reactor for the id; the command is then dropped
					// without notice.
					ICommandReactor ic = CommandReactorFactory.getInstance().forCommand(cid);
					if (ic != null) {
						ic.setValvozoBase(this);						
						ic.doCommand(cid, param1, param2);
					}
				}
			}
		}
	}
	
	@Override
	public int onCommandFinished(ICommandReactor r, ValvozoCompanyTask t) {
		if (r != null) {
			for (IColumnView ic : columnViews)
				ic.onCommandFinished(r, null);
		} else if (t != null) {
			if (t.getCommandId() == 200) {
				// Example: an update task with param2 null or Boolean.FALSE leads to
				// doCommand(10). With Boolean.TRUE, nothing further happens.
				Boolean b = false;
				if (t.getParam2() != null) {
					b = (Boolean)t.getParam2();
				}
				if (!b) {
					doCommand(10, null, null);
				}
			} else {
				doCommand(t.getCommandId(), t.getParam1(), t.getParam2());
			}
		}
		return 0;
	}
	
	/**
	 * Keeps the reference until onPause or closeManagedDatabase closes it.
	 */
	public void manageDatabase(SQLiteDatabase db) {
		cursorDB = db;
	}
	
	public void manageCursor(Cursor c) {
		// startManagingCursor ties the cursor to this activity's lifecycle, so the activity
		// deactivates and closes it with itself.
		startManagingCursor(c);		
	}
	
	@Override
	public SQLiteDatabase getManagedDatabase() {
		return cursorDB;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing on every pause means a database from command 260 lasts only while the activity
		// is in front; getManagedDatabase returns null afterwards.
		if (cursorDB != null) {
			cursorDB.close();
			cursorDB = null;
		}
	}
	
	@Override
	public void closeManagedDatabase() {
		// Clearing the field after closing makes a second call, or a later onPause, do nothing.
		if (cursorDB != null) {
			cursorDB.close();
			cursorDB = null;
		}
	}

	/**
	 * Created on first use by playMp3 and reused for later sounds. In onDestroy any failure to
	 * release it, including when it was never created, is ignored.
	 */
	MediaPlayer mplayer = null;
	@Override
	protected void onDestroy() {
		closeManagedDatabase();
		try {
			mplayer.release();
		} catch (Exception e) {}		
		super.onDestroy();
	}
	
	@Override
	public IColumnView getCurrentColumnView() {
		// With a single view, that view is returned even when currentColumnView points elsewhere
		// or is null.
		if (columnViews.size() == 1)
			return columnViews.get(0);
		return currentColumnView;
	}
	
	/**
	 * Without a default skin, the title bar shows "appTitle" and hides the logo. With a skin,
	 * showLogo and showTitle decide, and the title wins: showLogo 1 with showTitle 1 hides the
	 * logo again and shows "title". A missing key stops the update part-way, silently.
	 */
	public void skinColumnView(JSONObject js, IColumnView cv) {
		TitleBar tb = cv.getTitleBar();
		try {
			JSONObject skin = ValvozoAppUtil.getSkinDefault(valvozoApp);
			if (skin == null) {
				tb.logo().setVisibility(View.GONE);
				tb.title().setVisibility(View.VISIBLE);
				tb.title().setText(valvozoApp.getString("appTitle"));
			} else {
				if (skin.getInt("showLogo") > 0)
					tb.logo().setVisibility(View.VISIBLE);
				else
					tb.logo().setVisibility(View.GONE);
				if (skin.getInt("showTitle") > 0) {
					tb.logo().setVisibility(View.GONE);
					tb.title().setVisibility(View.VISIBLE);
					tb.title().setText(valvozoApp.getString("title"));
				} else {
					tb.title().setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Request 1001 is used both by checkLogin and by startRegister. On result 1, the target
	    // saved under "check_login_callback" is opened; it is always opened with a plain
	    // startActivity.
	    if (requestCode ==1001 && resultCode ==1) {  //user logged in
		   String json = new DT_ValvozoDataUtil(this).getPropertyValue("check_login_callback");
		   if (json != null && json.length() > 0) {
			   Intent i = new Intent();
	           i.putExtra("json_object", json);
	           i.setClass(this,ColumnActivity.class);
	           startActivity(i);
	           overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		   }
	    } 
	    // Result of startFunctionActivityForResult: the "userlist" and "usernamelist" extras are
	    // kept in ul and unl.
	    if (requestCode == 2000 && resultCode == 1) {
	    	ul = data.getStringExtra("userlist");
	    	unl = data.getStringExtra("usernamelist");
	    	showUserList();
	    	showNickNameList();
	    }
	}
	
	String ul = null;
	String unl = null;
	/**
	 * Splits on '_' and joins with ',' including a trailing comma, so "3_7" gives "3,7,". Null or
	 * empty input gives "".
	 */
	String showUserList() {
		String us = "";
		if (ul != null && ul.length() > 0) {
			String uid[] = ul.split("_");
			us = "";
			for (int i = 0; i < uid.length; i++)
				us += uid[i] + ",";
		}
		return us;
	}
	/**
	 * Returns unl unchanged, or "" when it is null or empty.
	 */
	String showNickNameList() {
		String us = "";
		if (unl != null && unl.length() > 0) {
			us = unl;
		}
		return us;		
	}
	
	/**
	 * Fixed set of function ids that go through checkLogin; 1403 is also the function that
	 * startChat opens.
	 */
	boolean needLogin(int funcId) {
		switch (funcId) {
		case 5:
		case 7:
		case 106:
		case 1403:
			return true;
		}
		return false;
	}
	
	/**
	 * Linear scan returning the first match. Any exception, such as a null configuration or an
	 * entry without "function", ends the scan and returns null.
	 */
	public JSONObject getColumnByFunction(int function) {
		JSONObject valvozoApp = getValvozoApp();
		try {
			JSONArray columns = valvozoApp.getJSONArray("columns");
			for (int i = 0; i < columns.length(); i++) {
				JSONObject jsonObject = columns.getJSONObject(i);
				int func = jsonObject.getInt("function");
				if (func == function)
					return jsonObject;
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Same scan as getColumnByFunction, matching on "id" instead, with the same null result on any
	 * exception.
	 */
	public JSONObject getColumnById(long columnId) {
		JSONObject valvozoApp = getValvozoApp();
		try {
			JSONArray columns = valvozoApp.getJSONArray("columns");
			for (int i = 0; i < columns.length(); i++) {
				JSONObject jsonObject = columns.getJSONObject(i);
				long colId = jsonObject.getLong("id");
				if (columnId == colId)
					return jsonObject;
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Handles target types 1 (column by id), 2 (product), 5 (inline column JSON) and 101 (dialer);
	 * any other type does nothing. Exceptions are only logged.
	 */
	public void itemAction(JSONObject jo) {
		try {
			JSONObject jt = jo.getJSONObject("target");
			int targetType = jt.getInt("type");
			if (1 == targetType) { // column
				long tid;
				// "columnid" is preferred; "id" is used only when it is missing.
				if (jt.has("columnid"))
					tid = jt.getLong("columnid");
				else
					tid = jt.getLong("id");
				// When no column matches, jc is null: function stays 0, and jc.toString() then
				// throws to the outer catch, so nothing is opened.
				JSONObject jc = getColumnById(tid);
				int function = 0;
				try {
					function = jc.getInt("function");
					// The target's category overrides the column's own. The object belongs to the
					// columns array inside valvozoApp, so the override persists for later lookups
					// of the same column.
					if (jt.has("category")) {
						long category = jt.getLong("category");
						if (jc.has("category"))
							jc.remove("category");
						jc.put("category", category);
					}
				} catch (Exception e) {}
				// Functions listed in needLogin pass through checkLogin, which may show the login
				// screen first and open the column afterwards.
				if (needLogin(function)) {
					checkLogin(jc.toString());
				} else {
					Intent in = new Intent();
					in.setClass(this,ColumnActivity.class);
					in.putExtra("json_object", jc.toString());
					startActivity(in);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			} else if (2 == targetType) { // product
				// A nonzero second id opens that item's web page; without one, startProduct
				// receives 0 and opens product detail for pid.
				long pid = jt.getLong("id");
				if (jt.has("taobaoid"))
					startProduct(pid, jt.getLong("taobaoid"));
				else
					startProduct(pid, 0L);
			} else if (5 == targetType) { // column given as json
				Intent in = new Intent();
				in.setClass(this,ColumnActivity.class);
				in.putExtra("json_object", jt.getJSONObject("columnjson").toString());
				// A positive "forresult" value doubles as the request code; zero, negative or
				// missing starts the column without expecting a result.
				if (jt.has("forresult") && jt.getInt("forresult") > 0)
					startActivityForResult(in, jt.getInt("forresult"));
				else
					startActivity(in);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (101 == targetType) { // phone call
				String address = null;
				try {
					address = jt.getString("address");
				} catch (Exception e) {}
				// ACTION_DIAL only fills the dialer with the number; no call is placed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + address));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens function 1403 with the board id as category, plus the title and board type.
	 */
	public void startChat(long boardId, String title, String boardtype) {
		Intent i= new Intent();
		JSONStringer js = null;
    	try {
    		js = new JSONStringer();
    		js.object().key("function").value(1403L).key("category").value(boardId).key("title").value(title).key("boardtype").value(boardtype).endObject();
    		i.putExtra("json_object", js.toString());
		} catch (Exception e) {}			
		i.setClass(this,ColumnActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Opens function 19 with category 0; unlike the others, it slides in from the bottom.
	 */
	public void startChangeCity() {
		Intent i= new Intent();
		JSONStringer js = null;
    	try {
    		js = new JSONStringer();
    		js.object().key("function").value(19L).key("category").value(0L).endObject();
    		i.putExtra("json_object", js.toString());
		} catch (Exception e) {}			
		i.setClass(this,ColumnActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.in_from_bottom, 0);
	}
	/**
	 * Opens the given column JSON as it is.
	 */
	public void startColumnActivity(JSONObject col) {
		Intent i = new Intent();
		try {
			i.putExtra("json_object", col.toString());
		} catch (Exception e) {}
		i.setClass(this,ColumnActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	/**
	 * Opens function 8 with the URL passed as "action".
	 */
	public void startWebActivity(String url) {
		Intent i= new Intent();
		JSONStringer js = null;
    	try {
    		js = new JSONStringer();
    		js.object().key("function").value(8L).key("category").value(0L).key("action").value(url).endObject();
    		i.putExtra("json_object", js.toString());
		} catch (Exception e) {}			
		i.setClass(this,ColumnActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	/**
	 * The Long taobaoId is unboxed for the compare. 0 opens function 1002 with
	 * contentId=productId; any other value opens function 104 with that item's web page URL.
	 */
	public void startProduct(Long productId, Long taobaoId) {
		try {
			if (taobaoId != 0) {
				Intent i= new Intent();
				JSONStringer js = null;
		    	try {
		    		js = new JSONStringer();
		    		js.object().key("function").value(104L).key("category").value(0L).key("action").value("http://detail.tmall.com/item.htm?id=" + taobaoId).endObject();
		    		i.putExtra("json_object", js.toString());
				} catch (Exception e) {}			
				i.setClass(this,ColumnActivity.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Intent i= new Intent();
				JSONStringer js = null;
		    	try {
		    		js = new JSONStringer();
		    		js.object().key("function").value(1002L).key("contentId").value(productId).endObject();
		    		i.putExtra("json_object", js.toString());
				} catch (Exception e) {}	
				i.setClass(this,ColumnActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		} catch (Exception e) {}
	}
	/**
	 * Uses request code 1001, so a successful result is handled like a finished login in
	 * onActivityResult.
	 */
	public void startRegister() {
		Intent i= new Intent();
		JSONStringer js = null;
    	try {
    		js = new JSONStringer();
    		js.object().key("function").value(21L).key("category").value(0L).endObject();
    		i.putExtra("json_object", js.toString());
		} catch (Exception e) {}			
		i.setClass(this,ColumnActivity.class);
		startActivityForResult(i,1001);
	}
	/**
	 * A null login ticket means logged out. When logged in, the target opens at once.
	 */
	public void checkLogin(String json) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
		Object t = d.getLoginTicket();
		if (t == null) {
			// remember the target and show the login screen first
			d.setPropertyValue("check_login_callback", json);
			Intent i= new Intent();
			JSONStringer js = null;
	    	try {
	    		js = new JSONStringer();
	    		js.object().key("function").value(20L)
	    		.key("category").value(0L)
	    		.key("login_for_action").value(true).endObject();
	    		i.putExtra("json_object", js.toString());
			} catch (Exception e) {}			
			i.setClass(this,ColumnActivity.class);
			startActivityForResult(i,1001);
		} else {
			Intent i = new Intent();
	        i.putExtra("json_object", json);
	        i.setClass(this,ColumnActivity.class);
	        // A positive "activity_request_code" in the target opens it for a result with that
	        // code; missing or unparsable gives 0 and a plain start.
	        int requestcode = 0;
			try {
			    JSONObject ja = new JSONObject(json);
				requestcode = ja.getInt("activity_request_code");
			} catch (Exception e) {}
			if (requestcode > 0)
	       		startActivityForResult(i, requestcode);
			else
	       		startActivity(i);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	/**
	 * The function id is written under both "function" and "functionId".
	 */
	public void startFunctionActivity(int function, int functionExt, long categoryId, long contentId) {
		Intent i = new Intent();
		JSONStringer ji = null;
		try {
    		ji = new JSONStringer();
        	ji.object().key("functionExt").value(functionExt)
        	.key("function").value(function)
        	.key("category").value(categoryId)
        	.key("functionId").value(function)
        	.key("contentId").value(contentId)
			.endObject();
        	i.putExtra("json_object", ji.toString());
		} catch (Exception e) {}	
        i.setClass(this,ColumnActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Same as the four-argument form, with an added "moreparams" string.
	 */
	public void startFunctionActivity(int function, int functionExt, long categoryId, long contentId, String moreparams) {
		Intent i = new Intent();
		JSONStringer ji = null;
		try {
    		ji = new JSONStringer();
        	ji.object().key("functionExt").value(functionExt)
        	.key("function").value(function)
        	.key("category").value(categoryId)
        	.key("functionId").value(function)
        	.key("contentId").value(contentId)
			.key("moreparams").value(moreparams)
			.endObject();
        	i.putExtra("json_object", ji.toString());
		} catch (Exception e) {}
        i.setClass(this,ColumnActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Request code 2000 routes the result to the user-list branch of onActivityResult; params
	 * travels as "creategroup". Any failure means nothing is started.
	 */
	public void startFunctionActivityForResult(int function, int functionExt, long categoryId, int params) {
		try {
    		Intent i = new Intent();
    		JSONStringer ji = null;
    		ji = new JSONStringer();
        	ji.object().key("functionExt").value(functionExt)
        	.key("function").value(function)
        	.key("category").value(categoryId)
        	.key("functionId").value(function)
        	.key("creategroup").value(params).endObject();
        	i.putExtra("json_object", ji.toString());
	        i.setClass(this,ColumnActivity.class);
			startActivityForResult(i, 2000);			
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {}	
	}

	@Override
	void newMessageReceived(long functionIndex, int newMessages) {
		if (isInFront()) {
			if (newMessages > 0) {
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
				int count = d.getFunctionItemBadgeForId("mychatlist", 0L, (int)functionIndex);
				count = count + newMessages;
				d.updateFunctionItemBadgeForId("mychatlist", 0L, (int)functionIndex, count);
	        	int badge = d.getCompanyColumnBadge("mychatlist", 0L);
	        	badge += newMessages;
	        	d.setCompanyColumnBadge("mychatlist", 0L, badge);
	        	playMp3(R.raw.message);
			}
			doCommand(610, functionIndex, newMessages);
		}
	}
	

	/**
	 * The false branch routes audio to the earpiece in in-call mode; playMp3 only ever passes
	 * true.
	 */
	private void setSpeakerphoneOn(boolean on){  
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if(on){  
			audioManager.setSpeakerphoneOn(true);
		}else{  
			audioManager.setSpeakerphoneOn(false);
			audioManager.setRouting(AudioManager.MODE_NORMAL , AudioManager.ROUTE_EARPIECE,  AudioManager.ROUTE_ALL);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	/**
	 * The resource plays through an android.resource URI built from the package name and resid.
	 * prepare() is synchronous, so the sound starts before this returns, unless a step throws,
	 * which is only logged.
	 */
	public void playMp3(int resid) {
		setSpeakerphoneOn(true);
		if (mplayer == null)
			mplayer = new MediaPlayer();
		try {
			// Calling stop on a freshly created or reset player throws; that is ignored so reset
			// can follow.
			mplayer.stop();
		} catch (Exception e) {}
		try {
			mplayer.reset();
			String uriPath = "android.resource://" + this.getPackageName() + "/" + resid;
			mplayer.setDataSource(this,  Uri.parse(uriPath));
			mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mplayer.prepare();
			mplayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same sequence as the resource version, but the data source is the given path or URL string.
	 */
	public void playMp3(String fn) {
		setSpeakerphoneOn(true);
		if (mplayer == null)
			mplayer = new MediaPlayer();
		try {
			mplayer.stop();
		} catch (Exception e) {}
		try {
			mplayer.reset();
			mplayer.setDataSource(fn);
			mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mplayer.prepare();
			mplayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 0 until prepareValvozo or setCompanyId assigns it.
	 */
	private long companyId = 0;
	public void setCompanyId(Long companyId) {
		// The id is persisted as well as held in memory, so prepareValvozo can read it back on the
		// next start.
		this.companyId = companyId;
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
		d.setCompanyId(companyId);
	}
	@Override
	public long getCompanyId() {
		return this.companyId;
	}
	
	/**
	 * The result goes into arr[1], so arr needs at least two slots; the first is not touched here.
	 * A positive "functionExt" selects the plugin path, and a missing one counts as 0. After this,
	 * arr[1] is never null.
	 */
	public void createColumnView(JSONObject js, Bundle instanceState, Object[] arr) {
		View v = null;
		int functionExt = 0;
		try {
			functionExt = js.getInt("functionExt");
		} catch (Exception e) {}
		if (functionExt > 0) {
			// plugin columns: the plugin puts its view into arr[1]
			try {
				// The plugin class is looked up by name at runtime. Its methods are static, so
				// they are invoked with a null receiver; getPluginDesc gets functionExt widened to
				// a Long.
				Class<?> c = Class.forName("com.valvozo.plugin.ValvozoPlugin");
				if (c != null) {
					Method m = c.getMethod("initPlugin", Activity.class, JSONObject.class, Bundle.class, Object[].class);
			    	if (m != null) {
			    		m.invoke(null, this, js, instanceState, arr);
			    	}
			    	Method mc = c.getMethod("getPluginDesc", Activity.class, Long.class);
			    	if (mc != null) {
			    		Object obj = mc.invoke(null, this, (long)functionExt);
			    		if (obj != null)
			    			setPluginDesc((JSONObject)obj);
			    	}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the plugin is absent or failed, arr[1] keeps whatever the caller stored; null is
			// replaced by an empty view below.
			v = (View)arr[1];
		} else {
			v = ColumnViewFactory.createColumnView(this, js);
			arr[1] = v;
		}
		if (v == null) {
			// Fallback so callers always receive a view.
			v = new CV_EmptyColumnView(this, null);
			arr[1] = v;
		}
	}
	
	private void setPluginDesc(JSONObject obj) {
		this.pluginDesc = obj;
	}
	@Override
	public JSONObject getPluginDesc() {
		return this.pluginDesc;
	}
	
	public void startMainActivity() {
		try {
			// found on the application class or a class it extends; a failure is only logged
			Method m = this.getApplication().getClass().getMethod("startMainActivity");
			m.invoke(this.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same reflective call as startMainActivity, for "startLoginActivity"; a failure is only
	 * logged.
	 */
	public void restartWithLogin() {
		try {
			Method m = this.getApplication().getClass().getMethod("startLoginActivity");
			m.invoke(this.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startLogging() {
		// The cast assumes the application extends ValvozoBaseApplication; any other class throws
		// here, uncaught.
		ValvozoBaseApplication app = (ValvozoBaseApplication)getApplication();
		app.startLogging(this);
	}
	
	/**
	 * One-button dialog whose button just dismisses it.
	 */
	public void showAlert(String msg) {
		final AlertDialog alert;
		alert = new AlertDialog.Builder(this).create();  //构造一个AlertDialog对象 
		alert.setTitle("提示");
		alert.setMessage(msg);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * Each call builds a new uploader with empty data, bound to this activity's incoming handler.
	 */
	public ChatItemDataUploader createDataUploader() {
		ChatItemData cd = new ChatItemData();
		ChatItemDataUploader up = new ChatItemDataUploader(cd, this, this.getIncomingHandler());
		return up;
	}
	
}
