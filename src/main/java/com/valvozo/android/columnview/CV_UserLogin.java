/*
 * Shows the login screen as a bundled HTML page inside the inherited web view, with the inherited
 * progress bar and toolbar hidden. The page calls the "userloginclient" JavaScript bridge. Each
 * bridge method moves onto the UI thread and either posts a "login" request or starts registration
 * through the hosting activity. The request's result comes back to onCommandFinished, which
 * finishes the activity with result 1 on status 1 and otherwise shows a failure dialog.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.alipay.BaseHelper;
import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示用户登录界面的View
 *
 */
public class CV_UserLogin extends CV_WebView{

    public CV_UserLogin(Context context) {
        super(context);
    }
    public CV_UserLogin(final Context context, AttributeSet attrs) {
    	super(context,attrs);
    	
        progressBar.setVisibility(View.GONE);
        // Clears the inherited flag so the parent does not show its progress indicator while this
        // page loads.
        showProgress = false;
        //不显示WebView中的标题栏
        toolbar.setVisibility(View.GONE);
        
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Keeps the web view from storing the password or form data typed into the login page.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The page script reaches login and register through this exact name, so the page must use
        // the same name.
        webView.addJavascriptInterface(new UserLoginClientScriptInterface(), "userloginclient");

        //去掉外部margin
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) webView.getLayoutParams();
        lp.bottomMargin=0;
        webView.setLayoutParams(lp);
        
        
        // Loads the login page from the app's assets folder.
        loadUrl("file:///android_asset/login/login.html");
	}
    
    void doLogin(String userName,String password) {
        DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
        ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
        
        t.addPostParam("ticket", d.checkTicket());
        t.addPostParam("username", userName);
        t.addPostParam("password", password);
        t.setAction("login");
        t.setCompanyId(d.getCompanyId());
        // Registers this view so the task reports back to onCommandFinished.
        t.setColumnView(this);
        t.execute(0);

    }
    /**
     * Assumes the hosting activity is the base activity type that provides startRegister.
     */
    void doRegister() {
        ((ValvozoBaseActivity)act).startRegister();
    }
	
	@Override
	void onLoadFinished(WebView view, String url) {
		
	}

    @Override
    public int onCommandFinished(ICommandReactor ic,
    		ValvozoCompanyTask t1) {
        ValvozoCompanyAPITask t=(ValvozoCompanyAPITask) t1;
        String jstring=t.getResult();
        try {
			JSONObject j=new JSONObject(jstring);
        
	        // Responses for other actions are ignored, and a JSON parse failure is only logged,
	        // without telling the user.
	        if(t.getAction().equals("login")){
	        	if (j.getLong("status")==1) {
					 
		             Toast.makeText(act, "登录成功", Toast.LENGTH_SHORT).show();
		             act.setResult(1);
					 act.finish();
				}else{
					 BaseHelper.showDialog(act, "登录", "登录失败", 0);
				}
	        }
        } catch (JSONException e) {
			e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * 为页面提供的接口，页面通过接口，调用系统进行登录和注册
     *
     */
    class UserLoginClientScriptInterface{
    	/**
    	 * Bridge calls arrive on a web view background thread rather than the UI thread, so each
    	 * one is posted to the UI thread. Only methods annotated this way are visible to the page.
    	 */
    	@JavascriptInterface
    	public void login(final String userName,final String password){
    		final String un=userName;
    		final String ps=password;
    		act.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					doLogin(un,ps);
				}    			
    		});
    	}
    	@JavascriptInterface
    	public void register(){
    		act.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					doRegister();
				}    			
    		});
    	}
    }
}
