/*
 * Displays a person's profile in a local HTML page inside the web view and lets that page act on
 * it. setParams copies the profile fields out of the JSON before passing it on. Once the page
 * finishes loading, showUserInfo pushes those fields into page functions through javascript: URLs.
 * The page calls back through an object registered as "userclient" to start a chat, dial, send a
 * text or send an email using the stored fields. The chat task and the call and message intents
 * are posted to the UI thread.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyChatToTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_UserInfoView extends CV_WebView {

	public CV_UserInfoView(Context context) {
		super(context);

	}

	public CV_UserInfoView(Context context, AttributeSet attrs) {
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
		// Exposes the inner class's @JavascriptInterface methods to page scripts under the name
		// userclient, e.g. userclient.callPhone().
		webView.addJavascriptInterface(new UserInfoClientScriptInterface(),
				"userclient");
		// Assumes the web view's parent is a RelativeLayout, otherwise this cast throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		lp.bottomMargin = 0;
		webView.setLayoutParams(lp);
		loadUrl("file:///android_asset/login/userinfo.html");
	}

	@Override
	void onLoadFinished(WebView view, String url) {
		// The fields are pushed only after the page has loaded, so the javascript: calls reach the
		// page's functions.
		showUserInfo();
	}

	Long userId;
	String userName;

	void showUserInfo() {
		// values are passed as quoted JS string literals
		webView.loadUrl("javascript:updateUserName(" + JSONObject.quote(String.valueOf(userName)) + ")");
		webView.loadUrl("javascript:updateMobile(" + JSONObject.quote(String.valueOf(mobilePhone)) + ")");
		webView.loadUrl("javascript:updateEmail(" + JSONObject.quote(String.valueOf(email)) + ")");
		// Department and title are joined with a hyphen, e.g. Sales and Manager give
		// "Sales-Manager"; a null part appears as null in the text.
		webView.loadUrl("javascript:updatePosition(" + JSONObject.quote(department + "-"
				+ position) + ")");
		// The id is inserted unquoted inside a single-quoted literal, so a null userId yields
		// uid=null.
		webView.loadUrl("javascript:updateFace('"
				+ "http://images.example/userFaceImage.jsp?uid=" + userId + "')");
	}

	Long employeeId;
	String weixin;
	String department;
	String position;
	String mobilePhone;
	String email;

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		return super.onCommandFinished(reactor, task);
	}

	@Override
	public void setParams(JSONObject p) {
		// Fields are read in order, and the first missing or mistyped key throws; that field and
		// every later one keep their earlier values. The JSON is still passed to super afterwards.
		try {
			userId = p.getLong("userid");
			userName = p.getString("nickname");
			employeeId = p.getLong("id");
			weixin = p.getString("weixin");
			department = p.getString("department");
			position = p.getString("title");
			// A JSON null reads back from getString as the text "null", which is stored as an
			// empty number instead.
			if (p.getString("mobile").equals("null"))
				mobilePhone = "";
			else
				mobilePhone = p.getString("mobile");
			email = p.getString("email");
		} catch (Exception e) {

		}
		super.setParams(p);
	}

	class UserInfoClientScriptInterface {
		public UserInfoClientScriptInterface() {

		}

		/**
		 * Called from JavaScript, not on the UI thread; the chat task is
		 * started from a runnable posted to the UI thread.
		 */
		@JavascriptInterface
		public void startChat() {
			try {
				Long userid = userId;
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				// Compares the signed-in user's id with the shown profile's id, so a user cannot
				// open a chat with themselves; a failure reading the login info is only printed.
				Long myUserId = d.getLoginInfo().getLong("userid");
				if (!myUserId.equals(userid)) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
							// Assumes the hosting activity is both a ValvozoBaseActivity and a
							// ValvozoCompanyBase. The task gets the company id, the ticket from
							// checkTicket and the profile's employee id, not its user id.
							Long cid = ((ValvozoBaseActivity)act).getCompanyId();
							ValvozoCompanyChatToTask t = new ValvozoCompanyChatToTask(
									(ValvozoCompanyBase) act);
							t.setAction("chatto");
							t.setCompanyId(cid);
							t.setTicket(d.checkTicket());
							t.setEmployeeId(employeeId);
							t.execute(0);
						}
					});
				} else {
					Toast.makeText(act, "错误操作,无法给自己发消息", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void callPhone() {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// ACTION_CALL places the call directly instead of opening the dialer; with an
					// empty number the URI is just tel:.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + mobilePhone));
					act.startActivity(phoneIntent);
				}
			});
		}

		@JavascriptInterface
		public void sendSMS() {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Opens a messaging app addressed to the stored number; sendEmail does the
					// same with a mailto: URI.
					Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+mobilePhone));
					act.startActivity(it);
				}
			});
		}

		@JavascriptInterface
		public void sendEmail() {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
					act.startActivity(it);
				}
			});
		}
	}
}
