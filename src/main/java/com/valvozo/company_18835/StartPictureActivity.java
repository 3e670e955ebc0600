/*
 * Shows the user guide as paged images and moves on to the login or main screen when the user taps
 * the last page or a skip button. onCreate bumps the stored show counter that SplashScreenActivity
 * checks, builds one (drawable name, title) pair per configured item, and hands the list to the
 * AutoPlayViewpager. The pager calls back onInstantiateItem for each page, which wires the last
 * page and, when jumpstart is set, an overlaid button to startApp. startApp routes like the splash
 * screen but targets the main activity directly when no login is needed.
 */
package com.valvozo.company_18835;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.widget.view.AutoPlayViewpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StartPictureActivity extends ValvozoBaseActivity implements AutoPlayViewpager.BannerAdapterListener {
	/**
	 * Stays null if the config has no userguide object; onInstantiateItem's lookup then throws, is
	 * caught, and jumpstart stays 0.
	 */
	JSONObject userguide;
	/**
	 * Page count; it is 0 when the guide is disabled or parsing fails, and then no position
	 * matches itemCount-1, so no page gets the last-page click handler.
	 */
	int itemCount=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
		
		long tt = d.getLong("userguide_show_time");
		// Incremented on every creation, so the splash screen's next limit check sees one more
		// showing.
		d.setLong("userguide_show_time", tt+1);
		

		setContentView(R.layout.activity_start_picture);
		AutoPlayViewpager ap=(AutoPlayViewpager)this.findViewById(R.id.vPager);
		ap.setAdapterListener(this);
		
		
		JSONObject appConf=getValvozoApp();
		List<String[]>list=new ArrayList<String[]>();
		try {
			JSONObject ug=appConf.getJSONObject("userguide");
			if(ug.getInt("enabled")>0){
				JSONArray ja=ug.getJSONArray("items");
				for(int i=0;i<ja.length();i++){
					JSONObject ji=ja.getJSONObject(i);
					
					// Image names come from the position, not from the item: index 0 maps to
					// userguide_1, index 2 to userguide_3.
					String image="userguide_"+(i+1);
					list.add(new String[]{
							image,
							
							ji.getString("title")
							});
					
				}
				// Skipped if any item lacks a title, leaving itemCount 0 and userguide null while
				// list keeps the pages added before the failure.
				itemCount=ja.length();
			}
			userguide=ug;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, with whatever pages were added.
		ap.setImageList(list);
		
	}
	
	
	void startApp(){
		Intent i = new Intent();
	      
	      int needLogin=1;
			try{
				needLogin=this.getValvozoApp().getInt("needlogin");
			}catch(Exception ee){
				
			}
			
			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(StartPictureActivity.this);
			JSONObject lf=d.getLoginInfo();
			boolean logined= DT_ValvozoDataUtil.checkLoginOk(lf);
			
			// Same rule as the splash screen: login required and stored login info failing
			// checkLoginOk leads to ColumnActivity with userid reset to 0.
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
				i.setClass(StartPictureActivity.this,     ColumnActivity.class);
			}else{
				
				i.setClass(StartPictureActivity.this, ValvozoCompanyMainActivity.class);
			}
		      startActivity(i);
		      finish();
		      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	@Override
	public Object onInstantiateItem(ViewGroup container, int position, View iv) {
		
		// Only the final page becomes a tap-to-continue target, e.g. position 2 when itemCount is
		// 3.
		if(position==itemCount-1){
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					startApp();
				}
			});
		}
		// v is the object returned to the pager, so it must be the same view that gets added to
		// the container.
		View v=iv;
		int jumpstart=0;
		try{
			jumpstart=this.userguide.getInt("jumpstart");
		}catch(Exception ee){
			
		}
		// With jumpstart set, the page is wrapped in a full-size RelativeLayout with a skip button
		// at the top right, 70 px in from the right and top edges.
		if(jumpstart>0){
			
			
			
			RelativeLayout layout=new RelativeLayout(this,null);
			v=layout;
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.FILL_PARENT,
		            RelativeLayout.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(lp);
			
			
			layout.addView(iv);
			
			Button btn=new Button(iv.getContext());
			btn.setBackgroundResource(R.drawable.jumpstart);
			
			btn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					startApp();
				}
			});
			
			lp=new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.WRAP_CONTENT,
		            RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin=70;
			lp.topMargin=70;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

			btn.setLayoutParams(lp);

			layout.addView(btn);
			
			((ViewPager) container).addView(v, 0);
			
		}else{
		
			((ViewPager) container).addView(iv, 0);
		}
			
		

		return v;
	}

	@Override
	public void finish() {
		
		super.finish();
		// Uses the in_from_left/out_to_right pair, while startApp calls overridePendingTransition
		// again right after finish with the other pair.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}	
		
}
