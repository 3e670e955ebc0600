/*
 * Builds the tabbed home screen from the config's columns array. The first buttonCount columns
 * each become a column view in the tab content frame plus a tab; when buttonMore is set, the rest
 * go into a CV_MoreList behind one extra tab. Views are tied to tabs by id: column i gets id i+1
 * and the more list gets 10000, and each TabSpec's content points at that id. Tab changes, the
 * start intent and command ids passed to doCommand decide the current column view, the label
 * colours and the red-dot badges, and the first column's title bar toggles the SlideMenu.
 */
package com.valvozo.company_18835;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valvozo.android.asynctask.UpdateLoginInfoTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.columnview.CV_MoreList;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.columnview.SlideMenu;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.view.RedPointView;
import com.valvozo.util.ColumnDesc;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.widget.image.BitmapColorMatrix;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValvozoCompanyMainActivity extends ValvozoBaseActivity {

	SlideMenu slideMenu;
	View cover;
		
	TabHost tabHost;
	TabHost tabs;
	/**
	 * Tab total including the more tab, set at the end of onCreate; doTabChanged and
	 * updateBadgeView loop up to it.
	 */
	int tabCount;

	/**
	 * One entry per tab column in config order; the more-list columns are not included.
	 */
	ArrayList<ColumnDesc> columns = new ArrayList<ColumnDesc>();

	/**
	 * Each pass of the column loop overwrites this, so it holds the last column's objs[0].
	 */
	Object mLuaState;

	/**
	 * Derived in onCreate from the title background bitmap and used as the selected tab's label
	 * colour.
	 */
	int normalColor;
	/**
	 * Started on a new thread at the end of onCreate, so sendMessage(null) runs off the UI thread.
	 */
	Runnable  clearNotifityId=new Runnable() {		
		@Override
		public void run() {
			sendMessage(null);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ValvozoSendCrashTask crashTask =new ValvozoSendCrashTask(this);
 		crashTask.execute(0);
 		
		setContentView(R.layout.activity_valvozo_main);
		
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		cover=findViewById(R.id.cover_view);
		// Hidden at start; command 10 hides it again.
		cover.setVisibility(View.GONE);
		
		tabs = (TabHost) findViewById(android.R.id.tabhost);

		tabHost = tabs;

		TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);		
		FrameLayout fr = (FrameLayout) findViewById(android.R.id.tabcontent);
		
		// The three reads share one try, so a missing buttonCount keeps 4 and also leaves the two
		// flags true, because their reads are skipped.
		boolean buttonMore=true;
		boolean navigationFont=true;
		int count = 4;
		try {
			count = getValvozoApp().getInt("buttonCount");
			
			buttonMore= getValvozoApp().getInt("buttonMore") > 0;
			
			navigationFont= getValvozoApp().getInt("navigationFont") > 0;
			
			
		} catch (Exception e) {

		}
		
		String packageName = getClass().getPackage().getName();
		try {
			JSONArray ja = getValvozoApp().getJSONArray("columns");

			// Precondition: columns must hold at least count entries; otherwise getJSONObject
			// throws and the rest of the column setup and the more list are skipped.
			for (int i = 0; i < count; i++) {
				JSONObject js = ja.getJSONObject(i);
				
				Object objs[]=new Object[2];
				
				// createColumnView fills objs, with index 0 kept in mLuaState and index 1 the
				// view, which is cast to IColumnView.
				createColumnView(js, savedInstanceState,objs);
				View v=(View)objs[1];
				
				mLuaState=objs[0];
				
				// The tab for column i later calls setContent(i + 1), so these ids must stay
				// unique and match it.
				v.setId(i+1);
				
				((IColumnView)v).setParams(js);
				
				
				columnViews.add((IColumnView)v);
				ColumnDesc cd = new ColumnDesc();
				cd.title = js.getString("title");
				cd.view = v;
				cd.json=js;
				v.setId(i+1);
				columns.add(cd);
				fr.addView(v);
				skinColumnView(js, (IColumnView)v);
				

				// The first column hides its title and shows the user's avatar in the left image,
				// tapping it opens or closes the slide menu.
				if (i == 0) {

					mainView = v;
					

					((IColumnView)v).getTitleBar()
							.title().setVisibility(View.GONE);
					CircularImage   imgLeft=((IColumnView)v).getTitleBar()
							.imgLeft();			
					imgLeft.setVisibility(View.VISIBLE);
					
					JSONObject j = (new DT_ValvozoDataUtil(ValvozoCompanyMainActivity.this))
							.getLoginInfo();
					
					// Needs stored login info with a userid; if that lookup throws, the catch
					// skips all remaining column setup.
					SmartImageView.loadImageUrl(imgLeft, ValvozoAppUtil.faceSubnailUrl(j.getLong("userid")), R.drawable.defaultface_man);
						
					
					((IColumnView)v).getTitleBar()
							.imgLeft().setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											
											if(slideMenu.isMainScreenShowing()){											
												slideMenu.openMenu();
											}else{
												slideMenu.closeMenu();
											}
											
										}
									});

				}
				
				
				
				// When selectCity is positive, the first column's left button changes city and its
				// right button becomes a menu button.
				if (i == 0 ) {
					int selectCity = 0;
					try {
						selectCity = getValvozoApp().getInt("selectCity");
					} catch (Exception e) {

					}
					if( selectCity>0){
					mainView = v;
					((IColumnView)v).getTitleBar()
							.setLeftAsChangeCityButton();
					((IColumnView)v).getTitleBar().setRightAsMenuButton();
					
					}
				}
			}
			
			ArrayList<JSONObject> morecolumns =new ArrayList<JSONObject>(); 
			
			// Columns past count go to the more list, e.g. 7 columns with count 4 gives indices 4
			// to 6.
			for (int i = count; i < ja.length(); i++) {
				morecolumns.add(ja.getJSONObject(i));				
			}
			
			if(buttonMore){
			CV_MoreList v = new CV_MoreList(this, null);
			v.initialize(count, packageName,morecolumns);

			// Must match setContent(10000) on the more tab.
			v.setId(10000);

			skinColumnView(null, v);

			
			
			fr.addView(v);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// setup() must run before addTab because this TabHost is looked up by id rather than
		// supplied by a TabActivity.
		tabs.setup();

		
		// The colour matrix taken from the title background tints icons for columns with
		// focusImage, and normalColor becomes the selected label colour; the bitmap is recycled
		// only after both have been read.
		BitmapColorMatrix bcm=new BitmapColorMatrix();
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_background);
		float[]color=bcm.getColorMatrix(mBitmap);
		
		normalColor=bcm.getColor(mBitmap)  ;
		mBitmap.recycle();
		
		for (int i = 0; i < count; i++) {
			View tabview = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
			
			LinearLayout layout=(LinearLayout)tabview.findViewById(R.id.tab_frame);
			
			
			
			
			ImageView icon = (ImageView) tabview.findViewById(R.id.tab_icon);
			// Icons are resolved by name at runtime: tab i uses column_image_(i+1), e.g. tab 0
			// uses column_image_1.
			int resID=getResources().getIdentifier(packageName+":drawable/column_image_"+(i + 1)    , null,null);
			
			icon.setBackgroundResource(resID);
			
			if(columns.get(i).json.has("focusImage")){
				Bitmap   basBitmap=BitmapFactory.decodeResource(getResources(),resID);
				 Bitmap afterBitmap=bcm.getBitmap(basBitmap, color);
								 
				 BitmapDrawable bd=new BitmapDrawable(afterBitmap);
				 
				 int resId=getResources().getIdentifier(packageName+":drawable/column_image_select_"+(i + 1)    , null,null);
				 Bitmap   basBitmapnew=BitmapFactory.decodeResource(getResources(),resId);
				 BitmapDrawable bdnew=new BitmapDrawable(basBitmapnew);
				 // The selected state comes first because StateListDrawable uses the first
				 // matching entry, and the empty state set matches every state.
				 StateListDrawable sd=new StateListDrawable();
				 sd.addState(new int[] {
					
			     android.R.attr.state_selected,
			     }, bdnew);
				 sd.addState(new int[]{}, getResources().getDrawable(resID));
				 
				 icon.setBackgroundDrawable(sd);
				 
				 
				 
			}
					
			TextView text = (TextView) tabview.findViewById(R.id.tab_label);
			if (navigationFont) {
				text.setText(columns.get(i).title);
			} else {
				text.setVisibility(View.GONE);
			}
			
			//badgeview
			RedPointView chatBv =new RedPointView(this,tabview.findViewById(R.id.tab_ll_bageview));
			chatBv.setSizeContent(10);

			chatBv.setColorContent(Color.WHITE);
			chatBv.setColorBg(Color.RED);
			chatBv.setPosition(5,48);
			chatBv.show();
			// Id 10000+i lets updateBadgeView find this badge inside tab i; it stays hidden until
			// a column reports a badge.
			chatBv.setId(i+10000);;
			chatBv.setVisibility(View.GONE);
			
			
			// The tab tag is the index as a string, which doTabChanged parses back to an index.
			TabHost.TabSpec ts = tabs.newTabSpec(String.valueOf(i)).setIndicator(tabview);
			
			ts.setContent(i + 1);
			

			tabs.addTab(ts);
			
			
		}
		
		
		if(buttonMore){
			View tabview = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
			
			ImageView icon = (ImageView) tabview.findViewById(R.id.tab_icon);
			
			icon.setBackgroundResource(R.drawable.column_more);
			
			TextView text = (TextView) tabview.findViewById(R.id.tab_label);
			if (navigationFont) {
				text.setText(getResources().getString(R.string.column_more));
			} else {
				text.setVisibility(View.GONE);
			}
			
			
			TabHost.TabSpec ts = tabs.newTabSpec("").setIndicator(tabview);
			
			ts.setContent(10000);
			

			tabs.addTab(ts);
				
		}
		
	
		if(buttonMore){
			// From here on, count includes the more tab.
			count++;
		}
		
		tabCount=count;
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				doTabChanged(tabId);
				
			}
		});
		
		new Thread(clearNotifityId).start();
		
		Intent intent = getIntent();
		// A function value of 106 selects tab 2; any other value skips both setCurrentTab and
		// doTabChanged, which only run without the extra.
		if (intent.hasExtra("json_object")) {
			String jString = intent.getStringExtra("json_object");
			 
			try {
				JSONObject j=new JSONObject(jString);
				if(j.has("function")){
					if(j.getLong("function")>0){
					if( j.getLong("function")==106L){
						tabs.setCurrentTab(2);
						doTabChanged("2");

						
					}
				}
				}
				 
			} catch (Exception e) {
			 
			}
			

		} else {
			tabs.setCurrentTab(0);
			doTabChanged("0");
		}
		// Passes the column list to the base class under command 100 after all tabs exist.
		doCommand(100, columns, null);
		
		
		//自动获取登录信息
		DT_ValvozoDataUtil d=new 	DT_ValvozoDataUtil(this);
		// Refreshes the stored login info in the background using the company id and the value
		// from checkTicket.
		UpdateLoginInfoTask  tt=new UpdateLoginInfoTask(this);
		tt.setCompanyId(this.getCompanyId()) ;
		tt.setTicket(d.checkTicket());
		tt.executeTask();
		
	
	}
	
	/**
	 * Tab j shows its red dot when its view's class declares getBadgeValue returning a positive
	 * value; getDeclaredMethod sees only methods declared on that exact class, so inherited ones
	 * count as 0.
	 */
	public void updateBadgeView(){
		try {
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		
		for (int j=0;j<tabCount;j++){
			RedPointView tv =(RedPointView)tabs.getTabWidget().getChildAt(j).findViewById(j+10000);
			ColumnDesc cv= columns.get(j);
			int badgeValue=0;
			try{
			Method m=cv.view.getClass().getDeclaredMethod("getBadgeValue");
			Integer w=(Integer) m.invoke(cv.view);
			if(w>0){
				badgeValue=w;
			}
			}catch(Exception ee){
			
			}
			if(badgeValue!=0){
				tv.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.GONE);
			}
		}
		
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
		
	}
	
	/**
	 * Parses the tab tag to an index, makes that column current and activates it, greys every
	 * label and then colours the chosen one with normalColor; any exception is caught and printed.
	 */
	void doTabChanged(String tabId){
		try{
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		
		int i = Integer.parseInt(tabId);
		currentColumnView = columnViews.get(i);

		columnViews.get(i).onActivite();

		for (int j=0;j<tabCount;j++){
			TextView tv =(TextView)tabs.getTabWidget().getChildAt(j).findViewById(R.id.tab_label);			
			tv.setTextColor(Color.GRAY );			
		}
		
	 
			

			TextView tv =(TextView)tabs.getTabWidget().getChildAt(i).findViewById(R.id.tab_label);
			
			tv.setTextColor(normalColor );
			
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	@Override
	protected void onStart() {
		
		super.onStart();	
		try {
			// Reapplies the change-city button on every start, not only in onCreate.
			if( getValvozoApp().getInt("selectCity")>0 && columns.size()>0){
				((IColumnView)columns.get(0).view).getTitleBar()
				.setLeftAsChangeCityButton();
		}	
		}catch(Exception ee){
			
		}
		
		
		doCommand(200,null, null);	
		
		doCommand(730,null, null);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 2000's result goes to the current column as command 690, so currentColumnView
		// must already be set by a tab change.
		if(requestCode==2000 ){
		    this.currentColumnView .preCommand(690, resultCode, data);
			
		}
		
		
	}
	@Override
	public void doCommand(int cid, Object param1, Object param2) {

		// Command 10 is handled here and not passed to the base class; every other id is forwarded
		// after any local handling.
		if (10 == cid) {	
			cover.setVisibility(View.GONE);
			currentColumnView.onActivite();
			slideMenu.onActivite();
		} else {

		//新消息到来,刷新tab得badgeView
		if (610 == cid) {		
			updateBadgeView();
			
		} else if (730 == cid) {
			updateBadgeView();	
		}else if(820==cid){
			if(slideMenu.isMainScreenShowing()){											
				slideMenu.openMenu();
				}else{
					slideMenu.closeMenu();
				}
		}
		
			
		super.doCommand(cid, param1, param2);
		}
	}
	
	 @Override
		public void sendMessage(ChatItemData cd) {
		
		 super.sendMessage(cd);
	}
}
