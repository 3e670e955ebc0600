/*
 * Shows the splash layout, chooses the next screen, and after a 3000 ms delay sends the user
 * either to a login column screen or to that chosen screen. onCreate sets nextActivityClass from
 * the config's userguide block and a stored show counter. startApp reads that field when the
 * delayed Runnable fires, so onCreate must set it first. A missing or malformed config falls back
 * to the main activity.
 */
package com.valvozo.company_18835;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SplashScreenActivity extends ValvozoBaseActivity {
	/**
	 * Null until onCreate's config check; it is always non-null before the delayed startApp runs.
	 */
	Class<?> nextActivityClass = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startMessageService();
		setContentView(R.layout.activity_splash_screen);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
		d.checkTicket();
		
		// Counter of guide showings; StartPictureActivity increments it each time it is created.
		long tt = d.getLong("userguide_show_time");
		
		JSONObject valvozoApp=this.getValvozoApp();
		try {
			
			JSONObject ug=valvozoApp.getJSONObject("userguide");
			if(ug.getInt("enabled")>0){
				long  limitTime=ug.getInt("showtime");
				// A showtime of 0 or less shows the guide on every launch; otherwise it shows
				// while the count is below the limit, e.g. showtime 3 shows it at counts 0, 1 and
				// 2.
				if(limitTime<=0){
					nextActivityClass=StartPictureActivity.class;
				}else if(tt<limitTime){
					nextActivityClass=StartPictureActivity.class;
				}
			}
			
			
		} catch (Exception e) {
		}
		
		// Reached when userguide is absent or disabled, when reading it fails, or when the count
		// has reached the limit.
		if(nextActivityClass==null){
			nextActivityClass=ValvozoCompanyMainActivity.class;	
		}
		
		// The Handler is created on the UI thread in onCreate, so startApp runs there after 3000
		// ms.
		new Handler().postDelayed(new Runnable() {
			          public void run() {
			        	 startApp();
			          }
			      }, 3000);
	
	}
	
	void startApp(){
		Intent i = new Intent();
	      
	      // Stays 1 (login required) when needlogin is missing or unreadable.
	      int needLogin=1;
			try{
				needLogin=this.getValvozoApp().getInt("needlogin");
			}catch(Exception ee){
				
			}
			
			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(SplashScreenActivity.this);
			JSONObject lf=d.getLoginInfo();
			boolean logined= DT_ValvozoDataUtil.checkLoginOk(lf);
			
			// When login is required and the stored info fails checkLoginOk, userid is reset to 0
			// and saved, and ColumnActivity receives a JSON extra; otherwise the screen chosen in
			// onCreate opens.
			if(needLogin>0    && !logined ){
				try{
					if(lf!=null){
						if(lf.has("userid")){
							lf.remove("userid");	
						}
						lf.put("userid", 0);
						d.setLoginInfo(lf.toString());
						
					}
					JSONStringer js=new JSONStringer();
					js.object().key("function").value(20L).key("category").value(0)
					.key("login_for_action").value(false)
					.endObject();	
					i.putExtra("json_object", js.toString());
				}catch(Exception ee){
					
				}
				i.setClass(SplashScreenActivity.this,     ColumnActivity.class);
			}else{
				
				i.setClass(SplashScreenActivity.this, nextActivityClass);
			}
		      startActivity(i);
		      // finish is overridden to apply the same transition, which is then set again on the
		      // next line.
		      finish();
		      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	public void finish() {
		
		super.finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
