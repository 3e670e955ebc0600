/*
 * Shows a city picker in a web view loaded from a bundled HTML page, with the progress bar and
 * toolbar hidden. When the page first finishes loading, city records from the data utility are
 * grouped by the first letter of their pinyin, sorted within each group, and pushed one by one
 * into the page through its JavaScript addcity function. The page calls back through the
 * "cityclient" object: it can search, with results pushed under key '!', or pick a city, which
 * closes the activity and stores the choice as the current city.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valvozo.android.data.DT_ValvozoDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_SelectCity extends CV_WebView {
	/**
	 * Set on the first finished load so the city lists are pushed only once; a later reload of the
	 * page gets no cities from here.
	 */
	boolean added = false;
	public CV_SelectCity(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets up the web view and loads the page; the one-argument constructor
	 * does neither.
	 */
	public CV_SelectCity(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar.setVisibility(View.GONE);
		showProgress = false;
		toolbar.setVisibility(View.GONE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.setHorizontalScrollBarEnabled(false);//禁用水平滚动条
		webView.setVerticalScrollBarEnabled(false);
		// The page reaches searchCity and selectCityById through the JavaScript object named
		// "cityclient".
		webView.addJavascriptInterface(new SelectCityClientScriptInterface(), "cityclient");
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		// A zero bottom margin lets the web view reach the bottom of the parent layout.
		lp.bottomMargin = 0;
		webView.setLayoutParams(lp);
		loadUrl("file:///android_asset/selectcity/city.html");
	}
	
	/**
	 * Orders cities by their "py" string with String.compareTo, so "beijing" sorts before "benxi"
	 * because 'i' comes before 'n'; if either record lacks "py", the exception is printed and the
	 * pair counts as equal.
	 */
	static Comparator<JSONObject> comparator = new Comparator<JSONObject>() {  
        // 按拼音排序
        @Override  
        public int compare(JSONObject s1, JSONObject s2) {  
        	int ret = 0;
        	try {
				ret = s1.getString("py").compareTo(s2.getString("py"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return ret;  
        }  
    };
	
	/**
	 * Calls the page's addcity(key, name, id) through a javascript: URL; a record missing "n" or
	 * "i" is skipped after the exception is printed.
	 */
	public void addCity(char c, JSONObject j){

		try {
			webView.loadUrl("javascript:addcity('"+c+"','" + j.getString("n") +
					"',"+ j.getLong("i") +");");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	void onLoadFinished(WebView view, String url) {
		if(added) return;
		added = true;
		
		@SuppressWarnings("unchecked")
		ArrayList<JSONObject> [] cityinfo = new ArrayList[26];
		try {
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			// Expects a "provincelist" array whose entries each hold an "l" array of city objects
			// carrying "py", "n" and "i".
			JSONArray pl =  d.getCityInfoList().getJSONArray("provincelist");
			for(int i=0;i<pl.length();++i){
				JSONArray cl = pl.getJSONObject(i).getJSONArray("l");
				for(int j=0;j<cl.length();++j){
					JSONObject c  = cl.getJSONObject(j);
					char firstLetter = c.getString("py").charAt(0);
							
					// Bucket index is the first pinyin character minus 'a', so "chengdu" gives 2.
					// A first character outside 'a' to 'z' throws, and the empty catch below stops
					// loading, keeping only the cities already pushed.
					int cz = firstLetter - 'a';
					if(cityinfo[cz] == null) cityinfo[cz] = new ArrayList<>();
					cityinfo[cz].add(c);
					
					// Cities whose name contains any of these six names are pushed under key '0'
					// as they are found, before any lettered group.
					if(c.getString("n").contains("北京") ||
							c.getString("n").contains("上海") ||
							c.getString("n").contains("广州") ||
							c.getString("n").contains("深圳") ||
							c.getString("n").contains("成都") ||
							c.getString("n").contains("重庆")){
						addCity('0', c);
					}
				}
			}
			
			// Groups are pushed in alphabetical order under an uppercase key, so bucket 2 goes out
			// as 'C'.
			for(int i=0;i<26;++i){
				if(cityinfo[i] != null){
					ArrayList<JSONObject> cl = cityinfo[i];
					Collections.sort(cl, comparator);
					char key = (char) (i + 'A');
					for(int j=0;j<cl.size();++j){
						addCity(key, cl.get(j));
					}
				}
			}
			
		} catch (Exception e) {
		}
		
		
	}
	
	class  SelectCityClientScriptInterface {

		@JavascriptInterface
		public void searchCity(final String cityName){
			final String pyOrName = cityName;
			// Methods on a JavaScript interface run off the UI thread, so the web view calls are
			// posted back to it.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						JSONArray pl =  d.getCityInfoList().getJSONArray("provincelist");
						for(int i=0;i<pl.length();++i){
							JSONArray cl = pl.getJSONObject(i).getJSONArray("l");
							for(int j=0;j<cl.length();++j){
								JSONObject c  = cl.getJSONObject(j);
								
								// A city matches when its pinyin or its name starts with the text,
								// compared case-sensitively; every match is pushed with key '!'.
								if(c.getString("py").startsWith(pyOrName)
										|| c.getString("n").startsWith(pyOrName)){
									addCity('!', c);
								}
							}
						}
						
					} catch (Exception e) {
					}
				}
			});
		}
		
		@JavascriptInterface
		public void selectCityById(final long cityId , final String cityName){
			final long cid = cityId;
			final String cname = cityName;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// finish() only schedules the close, so the lines after it still run and store
					// the chosen id and name.
					act.finish();
					
					
   	        		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
   	        		d.setCurrentCity(cid, cname);
					
					
				}
			});
		}
		
	}

	
}
