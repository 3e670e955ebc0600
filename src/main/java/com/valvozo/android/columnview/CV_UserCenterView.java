/*
 * Hosts a bundled HTML user-center page in the inherited web view and connects it to native code
 * in both directions. Page scripts call the "userclient" object, whose methods post work to the UI
 * thread to open web pages or the photo dialog. When the page finishes loading, doUserInfo()
 * requests the profile, and onCommandFinished() pushes its fields into the page through
 * javascript: URLs. preCommand() handles the avatar flow: command 630 uploads the given file, and
 * commands 650 and 670 pass a face URL to the page's updateFace().
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ChatItemDataUploader;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_UserCenterView extends CV_WebView  {

	public CV_UserCenterView(Context context) {
		super(context);
		
	}
	
	public CV_UserCenterView(Context context,AttributeSet attrs) {
		super(context, attrs);
		progressBar.setVisibility(View.GONE);
		showProgress = false;
		toolbar.setVisibility(View.GONE);
		// takePhoto is created and handed to the activity with command 640 before the page can
		// call setAvatar(), which uses it.
		takePhoto = new TakePhotoUtil(act);
		((ValvozoBaseActivity)act).doCommand(640, takePhoto, null);
		WebSettings settings = webView.getSettings();
		//  should disable zoom function
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setUseWideViewPort(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// Exposes the inner class to page scripts as the global userclient; only its
		// @JavascriptInterface methods are callable from the page.
		webView.addJavascriptInterface(new UserCenterClientScriptInterface(), "userclient");
		
		// The cast expects RelativeLayout params. With the toolbar hidden above, the bottom margin
		// is cleared.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)webView.getLayoutParams();
		lp.bottomMargin = 0;
		webView.setLayoutParams(lp);
		
		loadUrl("file:///android_asset/login/usercenter.html");
	}
	
	/**
	 * Bridge methods are invoked off the UI thread, so each one posts its work through
	 * runOnUiThread before touching views or starting activities.
	 */
	class UserCenterClientScriptInterface {
		// 发布产品
		@JavascriptInterface
		public void publishProduct () {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		// 发布信息
		@JavascriptInterface
		public void publishNews () {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		// 修改价格
		@JavascriptInterface
		public void editProductPrice () {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The host activity's company id is appended as the cid query parameter.
					String goUrl = "http://portal.example/phone/productList.jsp?cid="+((ValvozoBaseActivity)act).getCompanyId();
					((ValvozoBaseActivity)act).startWebActivity(goUrl);
				}
			});
		}
		// 更换头像
		@JavascriptInterface
		public void setAvatar () {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					takePhoto.showDialog();
				}
			});
		}
		// 修改个人信息
		@JavascriptInterface
		public void updateUserInfo () {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String goUrl = "http://portal.example/phone/edituserinfo.jsp?cid="+((ValvozoBaseActivity)act).getCompanyId();
					((ValvozoBaseActivity)act).startWebActivity(goUrl);
				}
			});
		}
		@JavascriptInterface
		public void updatePassword () {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String goUrl = "http://portal.example/phone/editpassword.jsp?cid="+((ValvozoBaseActivity)act).getCompanyId();
					((ValvozoBaseActivity)act).startWebActivity(goUrl);
				}
			});
		}  
		
	}
	
	TakePhotoUtil takePhoto;
	
	/**
	 * Sends the same profile request as CV_UserCenter.userinfo(), but the reply comes to this
	 * view's onCommandFinished().
	 */
	void doUserInfo () {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t =
		     new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
		t.addPostParam("ticket",d.checkTicket());
	    t.setAction("userinfo");
	    t.setCompanyId(d.getCompanyId()); 
	  
	    t.setColumnView(this);
	    t.execute(0);
    }
	
	/**
	 * Wraps the image file in a ChatItemData carrying the current ticket and company id, then
	 * uploads it with the updateUserFace function. The uploader is given the activity's incoming
	 * handler.
	 */
	private void uploadFaceFile(String fileName) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ChatItemData cd = new ChatItemData();
		cd.setBoardId(1);
		cd.setCompanyId(((ValvozoBaseActivity)act).getCompanyId());
		cd.setCreatedTime(0);
		cd.setLocalPid(1);
		cd.setPostId(0);
		cd.setText("");
		cd.setTicket(d.checkTicket());
		cd.setUserId(1);
		cd.setUsername("");
		cd.addImage(fileName);
		ChatItemDataUploader up = new ChatItemDataUploader(cd, act, ((ValvozoBaseActivity)act).getIncomingHandler());
		up.useFunctionName("updateUserFace");
		up.startUpload(); 
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		int result = 0;
		// Commands 630, 650 and 670 are handled here; any other id falls through to
		// CV_WebView.preCommand().
		if (cmdId== 630) {
			String fileName = (String)param1;
			uploadFaceFile(fileName);
		} else
		if (cmdId== 650) {
			String faceUrl = (String)param1;
			String tag = "ValvozoCompanyUpdateFaceTask";
			Log.d(tag, faceUrl);
			// JSONObject.quote turns the URL into a quoted, escaped JavaScript string literal, so
			// quotes or backslashes inside it cannot break the call.
			webView.loadUrl("javascript:updateFace("+JSONObject.quote(faceUrl)+")");
		} else
		if (cmdId== 670) {
			// The face URL comes from the uploader's result JSON. A missing faceurl key is caught
			// and only logged.
			ChatItemDataUploader up = (ChatItemDataUploader)param1;
			JSONObject js = up.getResultJSON();
			try {
				webView.loadUrl("javascript:updateFace("+JSONObject.quote(js.getString("faceurl"))+")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = super.preCommand(cmdId, param1, param2);
		}
		return result;
	}  
	

	

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask)task;
		String jstring = t.getResult();
		try{
			JSONObject json = new JSONObject(jstring);
			if (t.getAction().equals("userinfo")){
				// Only the presence of editprice matters, not its value. Each update is a separate
				// javascript: load, so a missing key throws and skips every call after it.
				if (json.has("editprice")){
					webView.loadUrl("javascript:showEditPrice()");
				}
				webView.loadUrl("javascript:updateUserName("+JSONObject.quote(json.getString("nickname"))+")");
				webView.loadUrl("javascript:updateMobile("+JSONObject.quote(json.getString("mobile"))+")");
				webView.loadUrl("javascript:updateWeixin("+JSONObject.quote(json.getString("weixin"))+")");
				webView.loadUrl("javascript:updateEmail("+JSONObject.quote(json.getString("email"))+")");
				
				webView.loadUrl("javascript:updateFace("+JSONObject.quote(json.getString("faceurl"))+")");
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return 0;
	}
	
	@Override
	void onLoadFinished(WebView view, String url) {
		doUserInfo();
	}

}
