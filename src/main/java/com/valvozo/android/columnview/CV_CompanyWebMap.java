/*
 * Shows the company's location as a map page inside a WebView, which fills the single row of the
 * inherited detail list. itemId is set to the current company id, and getViewAt builds the web
 * view, starts loading the map page and reads latitude and longitude from the item detail. When a
 * page finishes loading, the client calls the page's centerAt function with those coordinates.
 * dispatchTouchEvent sends touches below the title bar straight to the map layout instead of the
 * list.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.valvozo.android.data.DT_ValvozoDataUtil;

import org.json.JSONObject;

/**
 * 公司地图
 *
 */
public class CV_CompanyWebMap extends CV_FunctionItemDetail {

	RelativeLayout layout;
	WebView webView;
	double latitude;
	double longitude;

	public CV_CompanyWebMap(Context context) {
		super(context);
	}

	public CV_CompanyWebMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(context);
		// itemId is the company id, so the detail shown is the company's own record.
		itemId = d.getCompanyId();
		
		functionName = "companymap";
		// The list row is not clickable and its selector is transparent, so the map row never
		// shows a list highlight.
		listView.setClickable(false);
		listView.setSelector(android.R.color.transparent);
		tb.title().setText("公司地图");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches inside the title bar take the normal dispatch path.
		if (ev.getY() < tb.getHeight()) {
			return super.dispatchTouchEvent(ev);
		}
		// Below the title bar, touches go to the map layout, shifted by the title bar height
		if (layout != null) {
			ev.setLocation(ev.getX(), ev.getY() - tb.getHeight());
			layout.dispatchTouchEvent(ev);
		}
		// Returns true even while layout is still null, so touches below the title bar are
		// consumed before the map row exists.
		return true;
	}

	@Override
	int getViewCount() {
		return 1;
	}

	class ValvozoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Runs after each page load, using whatever coordinates getViewAt last read; if none
			// were read they stay 0.0.
			view.loadUrl("javascript:centerAt("+latitude+","+longitude+");");	

		}
	}

	@Override
	View getViewAt(int position, ViewGroup parent, JSONObject itemDetail) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		switch (position) {
		case 0:

			RelativeLayout lv = new RelativeLayout(getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT ,
					AbsListView.LayoutParams.WRAP_CONTENT);
			lv.setLayoutParams(lp);
			
			webView = new WebView(getContext());
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setWebViewClient(new ValvozoWebViewClient());
			// The web view takes the list's current width and height, which are 0 if the list has
			// not been laid out yet.
			lv.addView(webView, listView.getWidth(), listView.getHeight());

			webView.loadUrl("https://map.example/parking-map.html");
			try {
				// The coordinates are stored as whole millionths of a degree, so 31230416 becomes
				// 31.230416; loadUrl above is asynchronous, so these values are set before
				// onPageFinished uses them.
				latitude = (double)itemDetail.getLong("latitude")/ 1000000;
				longitude = (double)itemDetail.getLong("longitude")/ 1000000;
			} catch (Exception e) {
			}
			layout = lv;
			v = lv;

			break;
		}
		return v;
	}
}
