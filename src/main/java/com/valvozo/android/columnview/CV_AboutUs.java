/*
 * Hosts a WebView for an about page. setParams builds the page URL from the stored company id,
 * onActivite loads it, and preCommand maps navigation command ids onto the WebView's forward,
 * back, home and reload calls. A nested WebViewClient keeps http and https links inside the
 * WebView and hands every other scheme to the system as an ACTION_VIEW intent. setParams has to
 * run before onActivite or command 400, because url stays null until then.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.widget.view.WebViewToolBar;

import org.json.JSONObject;

/**
 * @remark 关于我们
 */
public class CV_AboutUs extends RelativeLayout implements IColumnView{
	
	Activity act;
	WebView webView;
	TitleBar tb;
	ProgressBar progressBar;
	WebViewToolBar toolbar;
	
	ValvozoWebChromeClient chromeClient = new ValvozoWebChromeClient();
	ValvozoWebViewClient webClient = new ValvozoWebViewClient();
	
	/**
	 * Set only by setParams; while it is null, onActivite loads nothing.
	 */
	String url;

	public CV_AboutUs(Context context) {
		super(context);
	}
	
	public CV_AboutUs(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		act = (Activity)context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.columnview_webview_aboutus, this);		
		
		webView = (WebView)findViewById(R.id.webView);
		
  		//初始化TitleBar
  		tb = (TitleBar)findViewById(R.id.titleBar);
  		tb.left().setVisibility(View.GONE);
  		tb.right().setVisibility(View.GONE);
  		tb.title().setText("关于我们");
  		
      	webView.getSettings().setSupportZoom(true);
      	webView.getSettings().setSavePassword(false);
      	webView.getSettings().setSaveFormData(false);
      	webView.getSettings().setJavaScriptEnabled(true);
      	webView.setHorizontalScrollBarEnabled(true);
      	webView.setVerticalScrollBarEnabled(false);
      	
    	// The script interface is registered under the name zhisouclient only on API level 17 and
    	// above; on older devices pages get no such object.
    	if (Build.VERSION.SDK_INT >= 17) {
    		webView.addJavascriptInterface(new ValvozoCompanyClientScriptInterface(), "zhisouclient");
    	}
      	
      	webView.setWebChromeClient(chromeClient);
      	webView.setWebViewClient(webClient);
	}
	
	public WebView getWebView()
	{
		return webView;
	}
	
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		return 0;
	}

	@Override
	public void setParams(JSONObject p) 
	{
		try{
			// If creating the data util or reading the company id throws, the exception is
			// swallowed and url keeps its previous value, which is null on the first call.
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			
			//关于我们链接地址
			url = "http://about.example/phone/aboutUs.jsp?cid=" + d.getCompanyId();
		
		}catch(Exception e){
		}
		
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Any id other than the four handled here falls to default and is ignored; every path
		// returns 0.
		switch (cmdId) {
		case 380: // 前进
			this.webView.goForward();
			break;
		case 390: // 后退
			this.webView.goBack();
			break;
		case 400: // 首页
			this.webView.loadUrl(url);
			break;
		case 410: // 刷新
			this.webView.reload();
			break;
		default:
			// Unknown, don't handle
			break;
		} 
		return 0;
	}

	@Override
	public int onActivite() {
		if(this.url != null)
			this.webView.loadUrl(this.url);
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	
	class ValvozoWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, final int newProgress) {
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
		
	}

	
	class ValvozoWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https URLs itself. For any other
			// scheme, for example "tel:123", b becomes true, the WebView skips it, and an
			// ACTION_VIEW intent goes to the system; if no app can handle it, the
			// ActivityNotFoundException is caught and nothing happens.
			boolean b = false;
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// 网址
				
			}else{
				b = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					act.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			
			return b;
		}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			// When a page that came from a form POST is reloaded, the data is resent at once
			// without asking the user.
			resend.sendToTarget();
		}
		
	}
	
	class ValvozoCompanyClientScriptInterface{
		ValvozoCompanyClientScriptInterface(){
			
		}
		
	}
	
}
