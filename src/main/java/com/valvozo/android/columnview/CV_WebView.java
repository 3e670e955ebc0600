/*
 * Hosts a WebView inside a column layout with a title bar, toolbar and load progress bar, and lets
 * the column framework drive it through the IColumnView callbacks. Pages load through loadUrl,
 * which adds a client-ticket query parameter for hosts in TICKET_HOSTS. onActivite reloads the
 * stored url the same way, and preCommand maps command ids to history steps and reloads. The
 * chrome client mirrors page progress onto the bar, the page client keeps tapped links inside the
 * view, and a script bridge lets page JavaScript open a chat in the hosting activity.
 */
package com.valvozo.android.columnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.widget.view.WebViewToolBar;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CV_WebView extends RelativeLayout implements IColumnView{

	/**
	 * Only the attribute-set constructor inflates the layout and sets these view fields; with the
	 * single-argument constructor they stay null.
	 */
	Activity act;
	WebView webView;
	WebViewToolBar toolbar;
	TitleBar tb;
	/**
	 * Last url given to loadUrl or setParams, kept without any ticket so that later reloads
	 * rebuild it.
	 */
	String url;
	ProgressBar progressBar;
	
	ValvozoWebChromeClient chromeClient = new ValvozoWebChromeClient();
	ValvozoWebViewClient webClient = new ValvozoWebViewClient();

	/**
	 * When false, progress updates still move the bar but never make it visible again once it has
	 * hidden.
	 */
	boolean showProgress = true;

	/** The hosts of the app's own pages, which read client-ticket. */
	static final List<String> TICKET_HOSTS = Arrays.asList("help.example", "portal.example", "so.example",
			"plugin.example", "www.vendor.example");

	public CV_WebView(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	public CV_WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The constructor needs an Activity context; callbacks use it to post to the UI thread and
		// to start activities.
		act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_webview, this);
		progressBar = (ProgressBar) this.findViewById(R.id.loadprogress);
		progressBar.setProgressDrawable(act.getResources().getDrawable(R.drawable.load_progress));
		progressBar.setMax(100);
		toolbar = (WebViewToolBar) this.findViewById(R.id.toolBar);
		webView = (WebView) this.findViewById(R.id.webView);
		tb = (TitleBar)this.findViewById(R.id.titleBar);
		tb.left().setVisibility(GONE);
		tb.right().setVisibility(GONE);
		tb.title().setText("详细");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// Page JavaScript calls this object from a background thread, so its method posts the work
		// to the UI thread.
		webView.addJavascriptInterface(new ValvozoCompanyClientScriptInterface(),"zhisouclient");

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webClient);
		
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download is not fetched here; the url goes to ColumnActivity as a view
				// intent with an isdownload extra of 1.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.putExtra("isdownload", 1);
				intent.setClass(act, ColumnActivity.class);
				act.startActivity(intent);
			}
		});
	}
	
	class ValvozoWebViewClient extends WebViewClient{
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onLoadFinished(view,url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// Only navigation from a tapped plain link is loaded in this view and reported as
			// handled; any other hit type, or a null hit result, returns false and the WebView
			// loads the url itself.
			WebView.HitTestResult hit = webView.getHitTestResult();
			if (null != hit) {
			    int hitType = hit.getType();
			    if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE)
			    {
			    	view.loadUrl(url);
			    	ret = true;
			    }
			}
			return ret;
		}
	}
	
	/**
	 * Called after every page finishes; it does nothing here and can be overridden.
	 */
	void onLoadFinished(WebView view,String url){
		
	}

	class ValvozoWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			final int pp = newProgress;
			act.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					progressBar.setProgress(pp);
					// At 100 the bar hides; the next update below 100 shows it again, unless
					// showProgress is false.
					if(pp == 100){
						progressBar.setVisibility(View.GONE);
					}else if(showProgress && progressBar.getVisibility() != View.VISIBLE){
						progressBar.setVisibility(View.VISIBLE);
					}
				}
				
			});
		}
		
	}
	
	/**
	 * 获取当前的webView
	 */ 
	public WebView getWebView() {
		return webView;
	}

	class ValvozoCompanyClientScriptInterface {
		@JavascriptInterface
		public void valvozoFunction(final String cmd) {
			final String cmdStr = cmd;
			act.runOnUiThread(new Runnable() {

				public void run() {
					if (cmdStr.startsWith("openBBSBoard_")) {
						Long.parseLong(cmdStr.substring(13));
					} else if (cmdStr.startsWith("openChat_")) {
						// The prefix is 9 characters, so for openChat_42 the chat opens with user
						// id 42. A non-numeric suffix throws NumberFormatException on the UI
						// thread, and the host must be a ValvozoBaseActivity.
						long userId = Long.parseLong(cmdStr.substring(9));
						((ValvozoBaseActivity) act).startChat(userId, "", "");
					}
				}

			});
		}
	}

	public int onCommandFinished(ICommandReactor command, ValvozoCompanyTask task) {
		return 0;
	}

	public int preCommand(int cmdId, Object param1, Object param2) {
		// Ids 380 and 390 step forward and back in history, 400 reloads the stored url without
		// adding a ticket, and 410 reloads the current page; other ids do nothing, and the result
		// is always 0.
		switch(cmdId){
		case 380:
			webView.goForward();
			break;
		case 390:
			webView.goBack();
			break;
		case 400:
			webView.loadUrl(url);
			break;
		case 410:
			webView.reload();
			break;
		}
		return 0;
	}

	public int loadUrl(String _url) {
		
		url = _url;
		// Only the app's own pages get the login ticket; a page on another host is loaded as it is.
		if(url!=null && !url.startsWith("file:///") && !url.contains("client-ticket")
				&& TICKET_HOSTS.contains(Uri.parse(url).getHost())){
			// A new ticket is read on each load. A url that already has a query gets
			// &client-ticket=<ticket>, so a?x=1 becomes a?x=1&client-ticket=<ticket>; one without
			// a query gets ?client-ticket=<ticket>. A file url, a url already carrying
			// client-ticket, or a null host is loaded unchanged.
			DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
			String tk = dataUtil.checkTicket();
			if(url.contains("?")){
				webView.loadUrl(url+"&client-ticket="+tk);
			}else{
				webView.loadUrl(url+"?client-ticket="+tk);
			}
		}else{
			webView.loadUrl(url);
		}
		
		return 0;
	}

	public int onActivite() {
		// Goes through loadUrl so the ticket is added again; a null or empty url loads nothing.
		if(url!=null && url.length()>0){
			return loadUrl(url);
		}
		return 0;
	}

	public TitleBar getTitleBar() {
		return tb;
	}
	
	/**
	 * A missing action key, or a value of 5 characters or fewer, leaves url unchanged, and the
	 * exception is ignored. The title then changes only when url exactly matches one of two fixed
	 * addresses.
	 */
	public void setParams(JSONObject _param){
		try{
			String acturl = _param.getString("action");
			if(acturl!=null && acturl.length()>5)
				url = acturl;
		}catch(Exception e){
		}
		
		if("http://help.example/help/help.html".equals(url))
			tb.title().setText("使用帮助");
		else if("http://203.0.113.10/okla/about.do?cid=18835&model=Android%20V%202.0.1".equals(url))
			tb.title().setText("关于Ok啦");
	}

}
