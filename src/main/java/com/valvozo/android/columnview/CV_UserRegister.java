/*
 * Shows a registration web page in a WebView with zoom, scrollbars, saved passwords and saved form
 * data turned off, and with the progress bar and toolbar hidden. The page address carries the
 * company id and the stored login value. The page calls back through a JavaScript object
 * registered as userRegisterClient: closeRegister finishes the activity, and finishRegister stores
 * the new login as a JSON record.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoCompanyBase;

import java.util.Date;

import org.json.JSONObject;

public class CV_UserRegister extends CV_WebView {
	public CV_UserRegister(Context context) {
		super(context);
	}

	public CV_UserRegister(Context context, AttributeSet attrs) {
		super(context, attrs);

		progressBar.setVisibility(View.GONE);
		showProgress = false;
		toolbar.setVisibility(View.GONE);

		webView.getSettings().setSupportZoom(false); // 不支持缩放
		webView.getSettings().setBuiltInZoomControls(false); // 关闭内置缩放装置
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.addJavascriptInterface(new UserRegisterClientScriptInterface(),
				"userRegisterClient");

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		lp.bottomMargin = 0;
		webView.setLayoutParams(lp);

		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		String ticket = d.checkTicket();
		loadUrl("https://portal.example/phone/test.jsp?cid="
				+ ((ValvozoCompanyBase) act).getCompanyId() + "&ticket="
				+ ticket);
	}

	class UserRegisterClientScriptInterface {

		/**
		 * JavaScript interface methods run off the UI thread, so finishing the activity is posted
		 * to the UI thread.
		 */
		@JavascriptInterface
		public void closeRegister() {
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.finish();
				}
			});
		}

		@JavascriptInterface
		public void finishRegister(final String ticket, final String username,
				final String userId) {
			final String un = username;
			// userId is parsed before posting, so a non-numeric id throws NumberFormatException in
			// the JavaScript call itself.
			final long uid = Long.valueOf(userId);
			final String tk = ticket;
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// The record stores status 1 and the current time in milliseconds as the
						// last login time; any failure while saving is ignored.
						JSONObject j = new JSONObject();
						j.put("status", 1);
						j.put("username", un);
						j.put("ticket", tk);
						j.put("lastlogintime", new Date().getTime());
						j.put("userid", uid);
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						d.setLoginInfo(j.toString());
					} catch (Exception e) {

					}
				}
			});
		}
	}
}
