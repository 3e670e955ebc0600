/*
 * Shows a company activity feed as an auto-loading list with a pop-up quick-action menu over it.
 * The constructor points the inherited listView at this view's function and category, wires two
 * title tabs that switch categoryId between 0 and 1 and reload, and builds one RelativeLayout
 * overlay with five AnimationMenuItems that the right title button attaches and detaches.
 * bindItemView fills a per-row ViewHolder whose cached child views are read back by their position
 * in vh.objects. Like and focus taps send ValvozoCompanyAPITask requests; onCommandFinished writes
 * the server's values into the stored item and calls listView.showResult so the row is bound
 * again. Row, image and "more comments" taps open other activities, and row or "more comments"
 * URLs are parsed in startDetailView.
 */
package com.valvozo.android.columnview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.AnimationMenuItem;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.android.view.FunctionItemListViewNew.ViewHolder;
import com.valvozo.android.view.RedPointView;
import com.valvozo.android.view.ZSEmojiTextView;
import com.valvozo.android.view.ZSImageTableView;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import uk.co.senab.photoview.ViewPagerActivity;

public class CV_CompanyHomepage extends CV_FunctionItemListNew 
	implements FunctionItemListViewNew.FunctionItemListViewDelegate	
{
	/**
	 * Shared by all instances and used only in bindItemView. Every output has 16 characters,
	 * "yyyy-MM-dd HH:mm", so substring(0,10) is the date, substring(11) is "HH:mm", substring(5)
	 * is "MM-dd HH:mm" and substring(5,10) is "MM-dd".
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
	/**
	 * 0 while the overlay is detached and 1 while it is attached. It is set to 1 after opening and
	 * reset to 0 wherever menuLayout is removed.
	 */
	int menuOpen = 0;
	/**
	 * Created in the two-argument constructor, so it posts to the looper of the thread that built
	 * the view. The close path uses it to move the overlay removal off the sleeping worker thread.
	 */
	private Handler handler = null;	

	AnimationMenuItem[] arr = new AnimationMenuItem[5];
	/**
	 * Built once in the constructor and reused. It is added with addContentView on each opening
	 * and removed from its parent on each closing.
	 */
	RelativeLayout menuLayout ;
	/**
	 * One listener is shared by all five menu items. It branches on the view id given to each item
	 * in the constructor, so ids 1 to 5 must stay unique and match these cases.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are honoured only when isFinish() is true for the first or the last item in
			// arr, which are the items whose playback starts first and last.
			if(arr[4].isFinish() || arr[0].isFinish()){
				
				switch(v.getId()){
				case 1:
					startAttandanceActivity();
					break;
				case 2:
					startReportActivity();
					break;
				case 3:
					startNewsActivity();
					break;
				case 4:
					startNotifyActivity();
					break;
				case 5:
					startPublishActivity();
					break;
				}	
				
				// Picking an item removes the overlay at once without playCloseAnimation, then
				// resets menuOpen so the next title-button tap opens the menu again.
				ViewGroup parent = (ViewGroup)menuLayout.getParent();
				parent.removeView(menuLayout);
				menuOpen = 0;
			}	

		}
	};
	/**
	 * Posted through handler 650 ms after playCloseAnimation so the items can play out before the
	 * overlay leaves the window. It is the only delayed path that resets menuOpen to 0.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			ViewGroup parent = (ViewGroup)menuLayout.getParent();
			parent.removeView(menuLayout);
			menuOpen = 0;
		}
	};

	/**
	 * Only the superclass is set up on this path. The arr slots stay null and menuLayout, handler
	 * and animation_rotate stay unset, so the menu and the like and focus animations exist only
	 * when the two-argument constructor runs.
	 */
	public CV_CompanyHomepage(Context context) {
		super(context);
	}

	@SuppressLint("ResourceAsColor")
	public CV_CompanyHomepage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// functionName and categoryId must be set before setFunctionList, which receives them.
		// They also key every later getFunctionItemById and updateFunctionItem call and the extras
		// sent to the image viewer.
		functionName = "companyhomedynamic";
		categoryId = 0;
		filter.setVisibility(GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.setDivider(null);
		listView.enableAutoLoadMore();
		// Played on the like or focus icon when the user taps one that is not yet set. The field
		// is declared at the bottom of the class.
		animation_rotate = AnimationUtils.loadAnimation(act, com.valvozo.android.lib.R.anim.down_like);
		
		tb.leftTitle().setVisibility(View.VISIBLE);		
		tb.rightTitle().setVisibility(View.VISIBLE);
		
		// The left tab starts as the selected one, matching categoryId 0. The right tab starts
		// with the unselected blue background and white text.
		tb.leftTitle().setText("全部");
		tb.rightTitle().setText("@我的");
		
		tb.leftTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_white));
		tb.rightTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_blue));
		tb.rightTitle().setTextColor(getResources().getColor(R.color.white));
		
		tb.right().setVisibility(VISIBLE);
		tb.right().setBackgroundDrawable(getResources().getDrawable(R.drawable.button_menu));

		tb.leftTitle().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a change of category does anything. Background and text colours of both
				// tabs are swapped, and reloadData(true) refills the list for category 0.
				if (categoryId != 0) {
					setCategoryId(0);
					tb.leftTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_white));
					tb.rightTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_blue));
					tb.leftTitle().setTextColor(getResources().getColor(R.color.homepageColor1));
					tb.rightTitle().setTextColor(getResources().getColor(R.color.white));
					reloadData(true);			
				}
			}
		});	
		
		tb.rightTitle().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the left tab for category 1. Category 1 is also the only category in
				// which bindItemView may show a row's red unread point.
				if (categoryId != 1) {
					setCategoryId(1);
					tb.rightTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_white));
					tb.leftTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_blue));
					tb.leftTitle().setTextColor(getResources().getColor(R.color.white));
					tb.rightTitle().setTextColor(getResources().getColor(R.color.homepageColor1));
					reloadData(true);			
				}
			}
		});	
		
		handler = new Handler();

		// Full display width in pixels. Each of the four icon items below gets width/4, so on a
		// 1080-pixel screen each is 270 pixels wide and the four fill one row.
		WindowManager wm = act.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		
		menuLayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		menuLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pubbk));
		// The overlay starts 50dp below the top of the content view. At density 3.0, dip2px gives
		// 50 × 3 + 0.5 = 150.5, truncated to 150 pixels.
		lp.setMargins(0, dip2px(act, 50), 0, 0); 
		menuLayout.setLayoutParams(lp);
		//发布-5
		AnimationMenuItem mi1 = new AnimationMenuItem(act,null);
		// Id 5 is the anchor for the icon row, since each of the other four uses
		// RelativeLayout.BELOW with id 5. It is also the case that the shared listener maps to
		// startPublishActivity.
		mi1.setId(5);
		mi1.setGravity(Gravity.CENTER);
		mi1.setOrientation(LinearLayout.VERTICAL);
		TextView tv1 = new TextView(act);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv1.setLayoutParams(params);
		tv1.setTextColor(getResources().getColor(R.color.fonts_blue));
		tv1.setSingleLine();
		tv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pubpop));
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mi1.addView(tv1);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 20dp side margins, a 120dp gap above and 25dp below, which sets how far down the icon
		// row appears.
		lp2.setMargins(dip2px(act, 20), dip2px(act, 120), dip2px(act, 20), dip2px(act, 25));
		menuLayout.addView(mi1, lp2);
		// arr index equals id − 1. playOpenAnimation() and playCloseAnimation() loop over exactly these five slots.
		arr[4]= mi1;
		//考勤打卡-1
		AnimationMenuItem mi11 = new AnimationMenuItem(act,null);
		mi11.setGravity(Gravity.CENTER);
		mi11.setOrientation(LinearLayout.VERTICAL);
		ImageView img = new ImageView(act);
		img.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.icon_attendance));
		img.setScaleType(ScaleType.CENTER_INSIDE);
		TextView tv11 = new TextView(act);
		tv11.setGravity(Gravity.CENTER);
		tv11.setText("考勤打卡");
		tv11.setTextColor(getResources().getColor(com.valvozo.android.lib.R.color.fonts_grey));
		tv11.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv11.setLayoutParams(params1);
		img.setLayoutParams(params1);
		mi11.addView(img);
		mi11.addView(tv11);
		// Id 1 picks startAttandanceActivity in the shared listener. It is also the RIGHT_OF
		// anchor that places the second icon.
		mi11.setId(1);
		RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(
				width/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors this icon under the publish item with id 5. ALIGN_PARENT_LEFT puts it in the
		// first of the four columns.
		lp21.addRule(RelativeLayout.BELOW,5);
		lp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menuLayout.addView(mi11, lp21);
		arr[0] = mi11;
		//工作日报-2
		AnimationMenuItem mi12 = new AnimationMenuItem(act,null);
		mi12.setGravity(Gravity.CENTER);
		mi12.setOrientation(LinearLayout.VERTICAL);
		ImageView img1 = new ImageView(act);
		img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_report));
		img1.setScaleType(ScaleType.CENTER_INSIDE);
		TextView tv12 = new TextView(act);
		tv12.setGravity(Gravity.CENTER);
		tv12.setText("工作日报");
		tv12.setTextColor(getResources().getColor(com.valvozo.android.lib.R.color.fonts_grey));
		tv12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv12.setLayoutParams(params2);
		img1.setLayoutParams(params2);
		mi12.addView(img1);
		mi12.addView(tv12);
		mi12.setId(2);
		RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(
				width/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp22.addRule(RelativeLayout.BELOW,5);
		// Id 1 here refers to the attendance item, so this icon sits in the second column.
		lp22.addRule(RelativeLayout.RIGHT_OF,1);
		menuLayout.addView(mi12, lp22);
		arr[1] = mi12;
		//企业新闻-3
		AnimationMenuItem mi13 = new AnimationMenuItem(act,null);
		mi13.setGravity(Gravity.CENTER);
		mi13.setOrientation(LinearLayout.VERTICAL);
		ImageView img2 = new ImageView(act);
		img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_news));
		img2.setScaleType(ScaleType.CENTER_INSIDE);
		TextView tv13 = new TextView(act);
		tv13.setGravity(Gravity.CENTER);
		tv13.setText("企业新闻");
		tv13.setTextColor(getResources().getColor(com.valvozo.android.lib.R.color.fonts_grey));
		tv13.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv13.setLayoutParams(params3);
		img2.setLayoutParams(params3);
		mi13.addView(img2);
		mi13.addView(tv13);
		mi13.setId(3);
		RelativeLayout.LayoutParams lp23 = new RelativeLayout.LayoutParams(
				width/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp23.addRule(RelativeLayout.BELOW,5);
		// Placed right of the item with id 2, giving the third column.
		lp23.addRule(RelativeLayout.RIGHT_OF,2);
		menuLayout.addView(mi13, lp23);
		arr[2] = mi13;
		//通知公告-4
		AnimationMenuItem mi14 = new AnimationMenuItem(act,null);
		mi14.setGravity(Gravity.CENTER);
		mi14.setOrientation(LinearLayout.VERTICAL);
		ImageView img3 = new ImageView(act);
		img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_notify));
		img3.setScaleType(ScaleType.CENTER_INSIDE);
		TextView tv14 = new TextView(act);
		tv14.setGravity(Gravity.CENTER);
		tv14.setText("通知公告");
		tv14.setTextColor(getResources().getColor(com.valvozo.android.lib.R.color.fonts_grey));
		tv14.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv14.setLayoutParams(params4);
		img3.setLayoutParams(params4);
		mi14.addView(img3);
		mi14.addView(tv14);
		mi14.setId(4);
		RelativeLayout.LayoutParams lp24 = new RelativeLayout.LayoutParams(
				width/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp24.addRule(RelativeLayout.BELOW,5);
		// The last icon is pinned to the right edge rather than placed RIGHT_OF id 3. Any pixels
		// lost when width/4 is truncated therefore fall in the gap before it.
		lp24.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuLayout.addView(mi14, lp24);
		arr[3] = mi14;
		
		// The right title button toggles the overlay. Taps are ignored under the same isFinish()
		// condition as the menu items.
		tb.right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(arr[4].isFinish() || arr[0].isFinish()){
					if(menuOpen==0){
						// Attaching must come before playOpenAnimation() so that the items are in the view
						// tree when they are told to play.
						act.addContentView(menuLayout, 
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						playOpenAnimation();
						menuOpen = 1;
					} else {
						// Close values run 900, 800 … 500 against open values 400 … 800. The
						// overlay is removed 650 ms after playCloseAnimation is called.
						playCloseAnimation();
						// A plain thread waits 650 ms and then posts runnableUi to handler, so the
						// view change runs on the handler's thread. If the sleep is interrupted,
						// the trace is printed and the removal is posted at once.
						new Thread(){
							public void run() {
								try {
									Thread.sleep(650);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.post(runnableUi);
							};
						}.start();
						
					}
				}
			}
		});	
		// All five arr slots must be filled by this point, because each one gets the shared
		// listener here.
		for(int i=0;i<arr.length;i++){
			arr[i].setOnClickListener(listener);
		}
		// A tap on the overlay outside the items closes it with the play-out animation and the
		// same 650 ms delayed removal. menuOpen is reset only when runnableUi runs.
		menuLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(arr[4].isFinish() || arr[0].isFinish()){
					playCloseAnimation();
					new Thread(){
						public void run() {
							try {
								Thread.sleep(650);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.post(runnableUi);
						};
					}.start();
				}
			}
		});
	}
	
	@Override
	public int onActivite() {
		super.onActivite();
		return 0;
	}
	
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds a positive
	 * result to the nearest pixel. For example, 25dp at density 1.5 gives 37.5 + 0.5 = 38.
	 */
	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	void playOpenAnimation(){
		// Playback order follows the array index, not screen position. The publish item at the top
		// is arr[4], so it receives the largest value.
		for(int i=0;i<5;i++){
			arr[i].setPlay(400+i*100);
		}
	}
	void playCloseAnimation(){
		for(int i=0;i<5;i++){
			// The reversal gives the publish item arr[4] the smallest play-out value and the
			// attendance item arr[0] the largest.
			arr[i].setPlayOut(900-i*100);
		}
	}
	@Override
	public void setParams(JSONObject p) {
		super.setParams(p);
	}	

	@Override
	View getHeaderView() {
		return null;
	}
	//企业通知
	protected void startNotifyActivity() {
		// The target column is looked up by function number through the activity. If no such
		// column exists, the tap only closes the menu.
		JSONObject col = ((ValvozoBaseActivity)act).getColumnByFunction(11);
		if (col != null) {
			((ValvozoBaseActivity)act).startColumnActivity(col);
		}
	}
	//企业新闻
	protected void startNewsActivity() {
		// Same lookup as startNotifyActivity with a different function number. Nothing starts when
		// the column is missing.
		JSONObject col = ((ValvozoBaseActivity)act).getColumnByFunction(101);
		if (col != null) {
			((ValvozoBaseActivity)act).startColumnActivity(col);
		}
	}
	//工作日报
	protected void startReportActivity() {
		// Unlike the news and notify items, this one builds its own column JSON and always starts
		// ColumnActivity, whether or not a matching column is configured. A JSONException while
		// building is ignored.
		Intent i = new Intent ();
		
		JSONStringer js = new JSONStringer ();
		try {
			js.object ();
			js.key ("function").value (110);
			js.key ("category").value (0).endObject ();
		} catch (JSONException e) {
		}
		
		i.putExtra ("json_object", js.toString ());
		i.setClass ((ValvozoBaseActivity)act, ColumnActivity.class);		
		((ValvozoBaseActivity)act).startActivity (i);
		((ValvozoBaseActivity)act).overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
	}
	//考勤打卡
	protected void startAttandanceActivity() {
		Intent i = new Intent ();
		
		JSONStringer js = new JSONStringer ();
		try {
			js.object ();
			// Uses the key "functionExt" where the other launches use "function".
			js.key ("functionExt").value (10004);
			js.key ("category").value (0).endObject ();
		} catch (JSONException e) {
		}
		
		i.putExtra ("json_object", js.toString ());
		i.setClass ((ValvozoBaseActivity)act, ColumnActivity.class);		
		((ValvozoBaseActivity)act).startActivity (i);
		((ValvozoBaseActivity)act).overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
	}
	
	//发布
	protected void startPublishActivity() {

		Intent i = new Intent ();
		JSONObject jt = new JSONObject();
		try {
			// If the put fails, the intent is sent without the "json_object" extra.
			jt.put("function", 1421);
			i.putExtra ("json_object", jt.toString ());
		} catch (Exception e) {
		}
		
		i.setClass(act, ColumnActivity.class);
		// Started for a result with request code 2000, so the reply goes to the activity's
		// onActivityResult and not to this view.
		act.startActivityForResult(i, 2000);
		act.overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
	}
	void getNewsBadgeView() {
		// Prepares a "list_badge" request for the function looked up by number 101. The parameters
		// are the parent category taken from that function's column and the highest item id stored
		// locally for that function and category.
		String funcName = ColumnViewFactory.functionIdToName(101);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask ((ValvozoCompanyBase)act);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil (act);
		long pcatid = 0;
		try {
			// If the column lookup throws, for example because getColumnByFunction returns null,
			// the error is swallowed and pcatid stays 0.
			pcatid = ValvozoAppUtil.getColumnByFunction(((ValvozoBaseActivity)act).getValvozoApp(), 101).getLong("category");
		} catch (Exception e) {
		}
		long maxid = d.getFunctionItemMaxId(funcName, pcatid);
		t.addPostParam ("ticket", d.checkTicket ());
		t.setAction ("list_badge");
		t.setCompanyId (d.getCompanyId ());
		t.addPostParam ("func", funcName);
		t.addPostParam ("pcatid", String.valueOf (pcatid));
		t.addPostParam ("maxid", String.valueOf (maxid));
		// setColumnView routes the reply to onCommandFinished. That method handles only
		// item_praise and item_focus itself, so a badge reply goes straight to the superclass.
		t.setColumnView (this);
		t.execute (new Integer[] {0});		
	}
	
	void getNotifyBadgeView() {
		String funcName = ColumnViewFactory.functionIdToName(11);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask ((ValvozoCompanyBase)act);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil (act);
		// Unlike getNewsBadgeView, no pcatid parameter is sent and the local max id is looked up
		// under category 0.
		long maxid = d.getFunctionItemMaxId(funcName, 0);
		t.addPostParam ("ticket", d.checkTicket ());
		t.setAction ("list_badge");
		t.setCompanyId (d.getCompanyId ());
		t.addPostParam ("func", funcName);
		t.addPostParam ("maxid", String.valueOf (maxid));
		t.setColumnView (this);
		t.execute (new Integer[] {0});		
	}	
	
	@Override
	public void doCategory (JSONObject js) {	// 分类全部更新完
		super.doCategory(js);
		try {
			if( js.has("unreadTotal")) {
				js.getString("unreadTotal");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int getFilterButtonCount() {
		// No filter buttons, consistent with the filter bar being hidden in the constructor.
		return 0;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx) {
		return null;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return null;
	}
	@Override
	public void onItemSelected(ViewHolder vh) {
		// vh.itemData is the JSON last bound to this row in bindItemView. "url" is read first, so
		// an item without it throws before the read flag changes and nothing opens.
		JSONObject js = (JSONObject)vh.itemData;
		try {
			String url = js.getString("url");
			vh.getItemId();
			// An unread item is marked read in the local store before the detail opens. In
			// category 1, the row's red point disappears the next time it is bound.
			if(js.has("isread") && js.getInt("isread")==0) {
				js.remove("isread");
				js.put("isread", 1);
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil (act);
				d.updateFunctionItem(functionName, categoryId, js);
			}
			startDetailView(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void bindItemView (JSONObject js, ViewHolder vh) {
		// Child views are looked up only the first time a holder is used. They are appended to
		// vh.objects in a fixed order, and every later binding reads them by index, so the order
		// of these adds must match every index used below. Here, 0 is the face image, 1 the status
		// badge, 2 the name, 3 the time line, 4 the content, 5 the like button and 6 the comment
		// button.
		if (vh.objects.isEmpty ()) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext ().getSystemService (inflater);
			LinearLayout item = (LinearLayout)vi.inflate (R.layout.listitem_homepage_item, null, false);
			CircularImage img_face = (CircularImage)item.findViewById (R.id.img_face);
			vh.objects.add (img_face);
			vh.objects.add (item.findViewById (R.id.img_status));
			vh.objects.add (item.findViewById (R.id.tv_username));
			vh.objects.add (item.findViewById (R.id.tv_datetime));
			vh.objects.add (item.findViewById (R.id.tv_content));
			
			LinearLayout ll_like = (LinearLayout)item.findViewById(R.id.ll_like);
			vh.objects.add (ll_like);
			
			LinearLayout ll_comment = (LinearLayout)item.findViewById(R.id.ll_comment);
			vh.objects.add (ll_comment);
			
			// Indices 7 and 8 are the like icon and text, 9 and 10 the comment icon and text, and
			// 11 and 12 the praise-user icon and names.
			vh.objects.add(item.findViewById (R.id.iv_like));
			vh.objects.add(item.findViewById (R.id.tv_like));
			vh.objects.add(item.findViewById (R.id.iv_comment));
			vh.objects.add(item.findViewById (R.id.tv_comment));
			vh.objects.add(item.findViewById (R.id.iv_commenter));
			vh.objects.add(item.findViewById (R.id.tv_commenter));
			
			// Indices 13 and 14 form comment row 0. Indices 15 to 18 form row 1: reply-from name,
			// reply label, name and text.
			vh.objects.add(item.findViewById (R.id.tv_person_1));
			vh.objects.add(item.findViewById (R.id.tv_comment_1));
			vh.objects.add(item.findViewById (R.id.tv_person_2));
			vh.objects.add(item.findViewById (R.id.tv_huifu_1));
			vh.objects.add(item.findViewById (R.id.tv_person_3));
			vh.objects.add(item.findViewById (R.id.tv_comment_2));
			
			// Indices 19 to 22 form comment row 2, laid out like row 1. Index 23 follows as the
			// "more comments" text.
			vh.objects.add(item.findViewById (R.id.tv_person_4));
			vh.objects.add(item.findViewById (R.id.tv_huifu_2));
			vh.objects.add(item.findViewById (R.id.tv_person_5));
			vh.objects.add(item.findViewById (R.id.tv_comment_3));
			
			TextView tv_more_comment = (TextView)item.findViewById (R.id.tv_more_comment);
			vh.objects.add (tv_more_comment);
			
			// Indices 24 and 25 hold the address, and 26 is the image table cast to
			// ZSImageTableView. Indices 27 to 30 are the first participant's face, separator, time
			// and content.
			vh.objects.add (item.findViewById (R.id.iv_addr));
			vh.objects.add (item.findViewById (R.id.tv_addr));
			vh.objects.add (item.findViewById (R.id.layout_filelist));
			vh.objects.add (item.findViewById (R.id.img_face_1));
			vh.objects.add (item.findViewById (R.id.iv_lines_1_2));
			vh.objects.add (item.findViewById (R.id.tv_time_1));
			vh.objects.add (item.findViewById (R.id.tv_content_1));
			
			// Indices 31 to 33 are the second participant's face, time and content, and 34 to 36
			// the third's.
			vh.objects.add (item.findViewById (R.id.img_face_2));
			vh.objects.add (item.findViewById (R.id.tv_time_2));
			vh.objects.add (item.findViewById (R.id.tv_content_2));
			
			vh.objects.add (item.findViewById (R.id.img_face_3));
			vh.objects.add (item.findViewById (R.id.tv_time_3));
			vh.objects.add (item.findViewById (R.id.tv_content_3));
			
			// Indices 37 to 39 are the three participant rows. They are followed by 40, the like
			// and comment summary, and 41, the participant list.
			vh.objects.add (item.findViewById (R.id.rl_1));
			vh.objects.add (item.findViewById (R.id.rl_2));
			vh.objects.add (item.findViewById (R.id.rl_3));
			
			// 评论里的点赞、评论总布局
			vh.objects.add (item.findViewById (R.id.ll_comment_like));
		    // 参与人
			vh.objects.add (item.findViewById (R.id.ll_partlist));
			
			// Index 42 is the headline. Indices 43 to 45 are the focus button, icon and text.
			vh.objects.add (item.findViewById (R.id.tv_headline));

			LinearLayout ll_attention = (LinearLayout)item.findViewById(R.id.ll_attention);
			vh.objects.add (ll_attention);

			vh.objects.add(item.findViewById (R.id.iv_attention));
			vh.objects.add(item.findViewById (R.id.tv_attention));			
			// 图片		
			vh.objects.add (item.findViewById (R.id.ll_imagetable));
		
			// Index 46 is the image block and 47 its count text. Index 48 is the badge container
			// added next.
			vh.objects.add (item.findViewById (R.id.tv_imagetable));
			// badge view
			LinearLayout ll_bageview = (LinearLayout)item.findViewById(R.id.ll_bageview);
			vh.objects.add (ll_bageview);
			
			
			vh.layout.addView (item);
			
			// The red point is added last, so it is index 49. It uses white text on a red
			// background, both fully opaque ARGB values.
			RedPointView imgPoint = new RedPointView(act, ll_bageview);
			imgPoint.setSizeContent(10);
			imgPoint.setColorContent(0xFFFFFFFF);
			imgPoint.setColorBg(0xFFFF0000);
			imgPoint.setPosition(5, 48);
			vh.objects.add (imgPoint);

			((LinearLayout)vh.layout).setPadding(0, 0, 0, 0);		
			((ZSImageTableView)vh.objects.get (26)).setOnClickImage(click);
			
			// Reads back the tags bound for this row: eventID on the button, the function name on
			// the icon, and the item id and isfocus on the text. The casts rely on bindItemView
			// having set them.
			ll_attention.setOnClickListener (new View.OnClickListener () {

				@Override 
				public void onClick (View paramView) {
					
					ViewGroup ll = (ViewGroup)paramView;
					ImageView iv = (ImageView)ll.getChildAt(0);
					TextView tv = (TextView)ll.getChildAt(1);
										
					long eventId = (Long) paramView.getTag();
					String funcName = (String)iv.getTag();
					int itemId = (Integer) tv.getTag(R.integer.R_id_homepage_id);
					int isfocus = (Integer) tv.getTag(R.integer.R_id_homepage_ispraise);
					
					// Only an unset focus gets the new icon and animation straight away, before
					// the server replies. The stored value is replaced when onCommandFinished
					// handles the reply.
					if (isfocus == 0) {
						iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned));
						iv.startAnimation(animation_rotate);
					}
					
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
					t.setTicket(d.checkTicket());
					t.setAction("item_focus");
					t.setCompanyId(d.getCompanyId());
					// param1 must stay a Long, because onCommandFinished casts getParam1() back to
					// Long to find the stored item to update.
					t.setCommand(0, new Long (itemId), null);
					t.setParams("&func=companyhomedynamic&itemid="+ eventId + "&funcName=" + funcName);
					t.setColumnView(CV_CompanyHomepage.this);
					t.execute(new Integer[] { 0 });					
				}
			});
			
			// Same flow as the focus button but with the "item_praise" action. The isPraise value
			// is read from the tag on the like text.
			ll_like.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					
					ViewGroup ll = (ViewGroup)v;
					ImageView iv = (ImageView)ll.getChildAt(0);
					TextView tv = (TextView)ll.getChildAt(1);
					
					
					long eventId = (Long) v.getTag();
					String funcName = (String)iv.getTag();
					int itemId = (Integer) tv.getTag(R.integer.R_id_homepage_id);
					int isPraise = (Integer) tv.getTag(R.integer.R_id_homepage_ispraise);
					
					if (isPraise == 0) {
						iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike));
						iv.startAnimation(animation_rotate);
					}
					
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
					t.setTicket(d.checkTicket());
					t.setAction("item_praise");
					t.setCommand(0, new Long (itemId), null);
					t.setCompanyId(d.getCompanyId());
					t.setParams("&func=companyhomedynamic&itemid="+ eventId + "&funcName=" + funcName);
					t.setColumnView(CV_CompanyHomepage.this);
					t.execute(new Integer[] { 0 });
				}
				
				
			});
			
			// Opens the comment screen in ColumnActivity with the row's eventID and function name,
			// read from tags bound on this button. If a tag is missing, the exception is printed
			// and the intent goes out without the extra.
			ll_comment.setOnClickListener (new View.OnClickListener () {
					
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					JSONObject jt = new JSONObject();
					try {
						String funcName = (String)v.getTag(R.integer.R_id_homepage_comment_funcname);
						long itemId = (Long)v.getTag(R.integer.R_id_homepage_comment_itemid);
						jt.put("function", 1421);
						jt.put("category", 0);
						jt.put("itemid", itemId);
						jt.put("funcname", funcName);
						i.putExtra ("json_object", jt.toString ());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					i.setClass(act, ColumnActivity.class);
					act.startActivity(i);
					act.overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);

				}
			});
			
			// The tag holds the item URL and is set only when commenttotal is above 3. A null or
			// empty tag does nothing.
			tv_more_comment.setOnClickListener (new View.OnClickListener () {
				
				@Override
				public void onClick (View v) {
					String url = (String)v.getTag();
					if (url != null && url.length() > 0) {
						startDetailView (url);
					}
				}
			});
			
		}
		// Refreshed on every binding because holders are reused for other items. onItemSelected
		// depends on it.
		vh.itemData = js;
		try {
			// Hidden first so a reused row does not keep an earlier item's point. It is shown only
			// in category 1 for an item with isread 0.
			RedPointView pv = ((RedPointView) vh.objects.get (49));
			pv.hide();
			if (js.has("isread") && categoryId!=0 &&  js.getInt("isread")==0) {
				pv.show();
			}
			
			List<String> imageList = new ArrayList<String>();
			String packageName = act.getClass().getPackage().getName();
			String title="";
			if (js.has("title")) {
				title = js.getString("title");
			}
			// A missing or empty title, or the literal string "null", falls back to userName,
			// which must then be present.
			if ("null".equals(title) || title.length() == 0) {
				title = js.getString ("userName");
			}
			// The user's face is loaded first, then replaced below depending on type.
			CircularImage.loadImageUrl ((CircularImage) vh.objects.get (0),
					ValvozoAppUtil.faceSubnailUrl (js.getLong ("userID")),
					R.drawable.defaultface);
			
			if(js.has("type") && "2".equals(js.getString("type"))){
				// For type "2", dynamiccategory 1 shows a fixed drawable and any other value
				// reloads the user's face.
				if(js.has("dynamiccategory") && js.getLong("dynamiccategory")==1)
					CircularImage.loadImage ((CircularImage) vh.objects.get (0),
							null, null, R.drawable.img_worktalk);
				else
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (0),
							ValvozoAppUtil.faceSubnailUrl (js.getLong ("userID")), R.drawable.defaultface);
				((TextView)vh.objects.get(2)).setText (title);
			}else {
				// Other types show a drawable named "img_" plus the item's func, resolved in the
				// package of the activity's class. getIdentifier returns 0 when no such drawable
				// exists.
				int resID=getResources().getIdentifier(packageName+":drawable/"
						+"img_"+js.getString("func"), null, null);
				CircularImage.loadImage ((CircularImage) vh.objects.get (0),
						null, null, resID
						);
				((TextView)vh.objects.get(2)).setText (title);
			}
			
			String dynamicstatus = js.getString("dynamicstatus");//1为待审批，2审批中，3已通过，4为未通过
			// The status badge appears only for type "0". For func "companyevent", the value is
			// shown as a percentage, so "75" becomes "75%". Any other func maps status values 1 to
			// 4 to a label and background and hides the badge for every other value.
			if("0".equals(js.getString("type"))) {
				((TextView)vh.objects.get(1)).setVisibility(View.VISIBLE);
				if("companyevent".equals(js.getString("func"))){
					((TextView)vh.objects.get(1)).setBackgroundResource(android.R.color.transparent);
					((TextView)vh.objects.get(1)).setTextColor(getResources().getColor(R.color.red));
					((TextView)vh.objects.get(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					((TextView)vh.objects.get(1)).setGravity(Gravity.RIGHT);
					((TextView)vh.objects.get(1)).setText(dynamicstatus + "%");
					((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_white);
				} else{					
					((TextView)vh.objects.get(1)).setTextColor(getResources().getColor(R.color.white));
					((TextView)vh.objects.get(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					((TextView)vh.objects.get(1)).setGravity(Gravity.CENTER);
					if ("1".equals(dynamicstatus)) {
						((TextView)vh.objects.get(1)).setText ("待审批");
						((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_unapprove);
					}else if ("2".equals(dynamicstatus)) {
						((TextView)vh.objects.get(1)).setText ("审批中");
						((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_ing);
					}else if ("3".equals(dynamicstatus)) {
						((TextView)vh.objects.get(1)).setText ("已通过");
						((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_up);
					}else if ("4".equals(dynamicstatus)) {
						((TextView)vh.objects.get(1)).setText ("未通过");
						((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_down);
					}else {
						((TextView)vh.objects.get(1)).setVisibility(View.GONE);
					}
				}					
			} else {
				((TextView)vh.objects.get(1)).setVisibility(View.GONE);
			}

			
			
			// submitTime is in seconds, so it is multiplied by 1000 for Date. Both strings use the
			// same format, so comparing the first 10 characters tells whether the item is from
			// today.
			String today=dateFormat.format(new Date());
			String dateStr = dateFormat.format(new Date(js.getLong ("submitTime")*1000));
			
			StringBuffer sb = new StringBuffer();
			// The user name and a comma prefix the time for every type except "2". Type "2" gets
			// the prefix only when dynamiccategory is 1, and items without a type get none.
			if(js.has("type") && !"2".equals(js.getString("type"))){
				sb.append(js.getString("userName"));
				sb.append("，");
			}else if(js.has("type") && "2".equals(js.getString("type"))){
				if(js.has("dynamiccategory") && js.getLong("dynamiccategory")==1){
					sb.append(js.getString("userName"));
					sb.append("，");
				}
			} 
			// Today's items show only "HH:mm"; older ones show "MM-dd HH:mm". Either way, lookname
			// is appended when present and neither empty nor "null".
			if (today.substring(0, 10).equals(dateStr.substring(0,10))) {
				sb.append(dateStr.substring(11, dateStr.length()));
				if(js.has("lookname") && !"null".equals(js.getString("lookname")) && js.getString("lookname").length() > 0) {
					sb.append("，发送至：" + js.getString("lookname"));			
				}
			}else {
				sb.append(dateStr.substring(5, dateStr.length()));
				if(js.has("lookname") && !"null".equals(js.getString("lookname")) && js.getString("lookname").length() > 0) {
					sb.append("，发送至：" + js.getString("lookname"));			
				}				
			}
			((TextView)vh.objects.get(3)).setText(sb.toString());
			// A missing "content" throws and ends the binding; an empty one hides the view.
			if (js.getString ("content").length () > 0) {
				((ZSEmojiTextView)vh.objects.get (4)).setVisibility (View.VISIBLE);
				((ZSEmojiTextView)vh.objects.get (4)).setText (js.getString ("content"));
			} else {
				((ZSEmojiTextView)vh.objects.get (4)).setVisibility (View.GONE);
			}
			//点赞
			((LinearLayout)vh.objects.get(5)).setTag(js.getLong("eventID"));
			((ImageView)vh.objects.get(7)).setTag (js.getString("func"));
			((TextView)vh.objects.get(8)).setTag (R.integer.R_id_homepage_id, js.getInt("id"));
			((TextView)vh.objects.get(8)).setTag (R.integer.R_id_homepage_ispraise, js.getInt("isPraise"));
			//关注
			((LinearLayout)vh.objects.get(43)).setTag(js.getLong("eventID"));
			((ImageView)vh.objects.get(44)).setTag (js.getString("func"));
			((TextView)vh.objects.get(45)).setTag (R.integer.R_id_homepage_id, js.getInt("id"));
			((TextView)vh.objects.get(45)).setTag (R.integer.R_id_homepage_ispraise, js.optInt("isfocus"));
			//评论
			((LinearLayout)vh.objects.get(6)).setTag (R.integer.R_id_homepage_comment_itemid, js.getLong("eventID"));
			((LinearLayout)vh.objects.get(6)).setTag (R.integer.R_id_homepage_comment_funcname, js.getString("func"));
			// The tags set above are what the like, focus and comment listeners read back. A
			// missing isfocus counts as 0 through optInt, whereas isPraise is read with getInt and
			// must be present. The focus label text is the same in both branches, and only the
			// icon and colour change.
			if (js.has ("isfocus") && js.getInt ("isfocus") > 0) {
				((ImageView)vh.objects.get (44)).setBackgroundDrawable (getResources ().getDrawable (R.drawable.img_attentioned));				
				((TextView)vh.objects.get (45)).setText("关注");
				((TextView)vh.objects.get (45)).setTextColor (getResources().getColor(R.color.fonts_blue));
			}else{
				((ImageView)vh.objects.get (44)).setBackgroundDrawable (getResources ().getDrawable (R.drawable.img_attention));				
				((TextView)vh.objects.get (45)).setText("关注");
				((TextView)vh.objects.get (45)).setTextColor (getResources().getColor(R.color.fonts_grey));
			}
			if (js.getInt ("isPraise") > 0) {
				((ImageView)vh.objects.get (7)).setBackgroundDrawable (getResources ().getDrawable (R.drawable.img_minelike));				
				((TextView)vh.objects.get (8)).setTextColor (getResources().getColor(R.color.fonts_blue));
			}else{
				((ImageView)vh.objects.get (7)).setBackgroundDrawable (getResources ().getDrawable (R.drawable.img_like));				
				((TextView)vh.objects.get (8)).setTextColor (getResources().getColor(R.color.fonts_grey));
			}
			// Only a value of exactly 1 shows the commented icon and blue text.
			if(js.getInt ("iscomment") == 1){
				((ImageView)vh.objects.get (9)).setBackgroundDrawable (getResources ().getDrawable (R.drawable.img_commented));				
				((TextView)vh.objects.get (10)).setTextColor (getResources().getColor(R.color.fonts_blue));
			}else{
				((ImageView)vh.objects.get (9)).setBackgroundDrawable (getResources ().getDrawable (R.drawable.img_comment));
				((TextView)vh.objects.get (10)).setTextColor (getResources().getColor(R.color.fonts_grey));
			}
			
			//点赞
			if ("0".equals(js.getString("praisetotal"))) {
				((TextView)vh.objects.get (8)).setText("赞  ");	
				((ImageView)vh.objects.get (11)).setVisibility(View.GONE);
				((TextView)vh.objects.get (12)).setVisibility(View.GONE);
			} else {
				((TextView)vh.objects.get (8)).setText("赞 " + js.getString("praisetotal"));
				
				//设置点赞用户名		
				((ImageView)vh.objects.get (11)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get (12)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get (12)).setText(js.getString("praiseUserName").substring(0, js.getString("praiseUserName").length()));
			}
			
			//评论
			if ("0".equals(js.getString("commenttotal")))				
				((TextView)vh.objects.get (10)).setText("评论  ");
			else {
				((TextView)vh.objects.get (10)).setText("评论 " + js.getString("commenttotal"));
			}
			
			//默认分0、1、2组
			((TextView)vh.objects.get (13)).setVisibility(View.GONE);
			((ZSEmojiTextView)vh.objects.get (14)).setVisibility(View.GONE);
			((TextView)vh.objects.get (15)).setVisibility(View.GONE);
			((TextView)vh.objects.get (16)).setVisibility(View.GONE);
			((TextView)vh.objects.get (17)).setVisibility(View.GONE);
			((ZSEmojiTextView)vh.objects.get (18)).setVisibility(View.GONE);
			((TextView)vh.objects.get (19)).setVisibility(View.GONE);
			((TextView)vh.objects.get (20)).setVisibility(View.GONE);
			((TextView)vh.objects.get (21)).setVisibility(View.GONE);
			((ZSEmojiTextView)vh.objects.get (22)).setVisibility(View.GONE);
			// j counts displayed rows, 0 to 2, across comments and their replies together. Row 0
			// uses 13 and 14, row 1 uses 15 to 18 and row 2 uses 19 to 22. All rows were hidden
			// above so fewer entries leave the rest hidden.
			int j = 0;
			// commentlist is required even when commenttotal is 0. Without it, binding stops here.
			JSONArray ja = js.getJSONArray("commentlist");
			if (js.getLong("commenttotal") > 0) {
				//评论和回复合起来只显示3条
				for(int n=0;n<ja.length()&&j<=2;n++){	
					JSONObject jsonItem = (JSONObject) ja.get(n);
					
					// A comment in row 1 or 2 hides that row's reply-from name and reply label and
					// shows only "name：" and the text.
					if (j==0) {
						((TextView)vh.objects.get (13)).setVisibility(View.VISIBLE);
						((ZSEmojiTextView)vh.objects.get (14)).setVisibility(View.VISIBLE);
						((TextView)vh.objects.get (13)).setText(jsonItem.getString("commentName") + "：");
						((ZSEmojiTextView)vh.objects.get (14)).setText(jsonItem.getString("commentContent"));
					}else if(j==1){
						((TextView)vh.objects.get (15)).setVisibility(View.GONE);	
						((TextView)vh.objects.get (16)).setVisibility(View.GONE);
						((TextView)vh.objects.get (17)).setVisibility(View.VISIBLE);
						((ZSEmojiTextView)vh.objects.get (18)).setVisibility(View.VISIBLE);
						((TextView)vh.objects.get (17)).setText(jsonItem.getString("commentName") + "：");
						((ZSEmojiTextView)vh.objects.get (18)).setText(jsonItem.getString("commentContent"));
					}else if(j==2){
						((TextView)vh.objects.get (19)).setVisibility(View.GONE);
						((TextView)vh.objects.get (20)).setVisibility(View.GONE);	
						((TextView)vh.objects.get (21)).setVisibility(View.VISIBLE);
						((ZSEmojiTextView)vh.objects.get (22)).setVisibility(View.VISIBLE);
						((TextView)vh.objects.get (21)).setText(jsonItem.getString("commentName") + "：");
						((ZSEmojiTextView)vh.objects.get (22)).setText(jsonItem.getString("commentContent"));	
					}
					
					// After a comment takes a row, its replies fill the following rows until j
					// reaches 3. For example, comment A with two replies fills rows 0 to 2 and
					// comment B is never shown. A with no replies and B with one reply gives A, B,
					// and then B's reply.
					j=j+1;
					//回复列表
					if (jsonItem.has("replylist")){
						JSONArray jaa = jsonItem.getJSONArray("replylist");
						if(jaa.length()>0){
							for(int m=0;m<jaa.length() && j<=2;m++){//评论与回复合起来只显示3条
								JSONObject jsonItem2 = jaa.getJSONObject(m);
								// A reply can never land in row 0, because its parent comment
								// already took that row. A reply row shows the from-name, the
								// reply label, the to-name with a colon, and the text.
								if (j==1) {
									((TextView)vh.objects.get (15)).setVisibility(View.VISIBLE);
									((TextView)vh.objects.get (16)).setVisibility(View.VISIBLE);
									((TextView)vh.objects.get (17)).setVisibility(View.VISIBLE);
									((ZSEmojiTextView)vh.objects.get (18)).setVisibility(View.VISIBLE);
									((TextView)vh.objects.get (15)).setText(jsonItem2.getString("replyFromUserName"));
									((TextView)vh.objects.get (17)).setText(jsonItem2.getString("replyToUserName") + "：");
									((ZSEmojiTextView)vh.objects.get (18)).setText(jsonItem2.getString("replyComtent"));
								}else if(j==2){
									((TextView)vh.objects.get (19)).setVisibility(View.VISIBLE);
									((TextView)vh.objects.get (20)).setVisibility(View.VISIBLE);
									((TextView)vh.objects.get (21)).setVisibility(View.VISIBLE);
									((ZSEmojiTextView)vh.objects.get (22)).setVisibility(View.VISIBLE);
									((TextView)vh.objects.get (19)).setText(jsonItem2.getString("replyFromUserName"));
									((TextView)vh.objects.get (21)).setText(jsonItem2.getString("replyToUserName") + "：");
									((ZSEmojiTextView)vh.objects.get (22)).setText(jsonItem2.getString("replyComtent"));
								}
								j=j+1;
							}
						}
					}
					
				}
			}
			
			// Depends only on the total count. A reply-filled third row can show while more
			// comments exist and the link is hidden, for example with two comments and one reply.
			if (js.getLong("commenttotal") > 3) {		
				((TextView)vh.objects.get (23)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get (23)).setTag(js.getString("url"));
			}else{
				((TextView)vh.objects.get (23)).setVisibility(View.GONE);
			}
			//地址			
			if (js.has("address") && !"null".equals(js.getString("address")) && js.getString("address").length() > 0) {
				((ImageView)vh.objects.get (24)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get (25)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get (25)).setText(js.getString("address"));
			}	else{
				((ImageView)vh.objects.get (24)).setVisibility(View.GONE);
				((TextView)vh.objects.get (25)).setVisibility(View.GONE);
			}		
			
			// Cleared before refilling so a reused row does not keep another item's thumbnails.
			ZSImageTableView ztv = ((ZSImageTableView)vh.objects.get (26));
			ztv.enableBrowse ();
			if(ztv.getChildCount() > 0) 
				ztv.clear();
			// imageID is a comma-separated list, and only the first three entries are shown. For
			// "a,b,c,d,e", three thumbnails appear and the count text shows 5. The count text
			// appears whenever three were taken, including when there are exactly three.
			if (js.getInt ("imageTotal") > 0 && js.getString("imageID").length() > 0){
				String urlStr = js.getString("imageID");
				String[] urlArr = urlStr.split(",");
				for(int i = 0; i < urlArr.length && i <= 2; i++){
					imageList.add(urlArr[i]);
				}
				((LinearLayout)vh.objects.get (46)).setVisibility(View.VISIBLE);
				//文字提示是否省略
				if (imageList.size() > 2) {
					((TextView)vh.objects.get (47)).setVisibility(View.VISIBLE);
					((TextView)vh.objects.get (47)).setText("共 " + urlArr.length + " 张图片");
				}else {
					((TextView)vh.objects.get (47)).setVisibility(View.GONE);
				}
				// Thumbnail side = (screen width − 16dp in pixels) / 3. On a 1080-pixel screen at
				// density 3, 16dp becomes 48.5, so (1080 − 48.5) / 3 = 343.8, truncated to 343.
				WindowManager wm = act.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				final float scale = act.getResources().getDisplayMetrics().density;
				float marginPx=(float) ((scale * 16) + 0.5f);
				ztv.setImageWidth("", (int) ((width-marginPx)/3));
				ztv.setImageHeight("", (int) ((width-marginPx)/3));
				
				for(String image : imageList){
					// The image click listener expects the tapped view's tag to be a JSONObject
					// carrying these two keys.
					ztv.addImage(new JSONObject().put("image", image).put("itemid", js.getLong ("id")));
				}
			}else{
				((LinearLayout)vh.objects.get (46)).setVisibility(View.GONE);
			}
			
			//动态是否有赞/评论 都为0 隐藏
			if(js.getLong("commenttotal") > 0 || js.getLong("praisetotal") > 0 ){
				((LinearLayout) vh.objects.get (40)).setVisibility (View.VISIBLE);					
			}else{
				((LinearLayout) vh.objects.get (40)).setVisibility (View.GONE);
			}
			
			//员工回复
			JSONArray jsonA = null;
			// partlist is optional. jsonA stays null without it, and the participant block is then
			// hidden.
			if (js.has("partlist")){
				jsonA	 = js.getJSONArray("partlist");				
			}
			int type = js.getInt ("type");
			
			// Participants appear only for type 0 with a non-empty list. Their times show "HH:mm"
			// for today and only "MM-dd" otherwise, unlike the header line.
			if (type == 0 && ((jsonA !=null) && (jsonA.length() != 0))) {
					
				// One participant fills row 37 with the white separator, and rows 38 and 39 are
				// hidden.
				if (jsonA.length () == 1) {
					((LinearLayout)vh.objects.get (41)).setVisibility(View.VISIBLE);
					((RelativeLayout)vh.objects.get (37)).setVisibility(View.VISIBLE);//一个
					((RelativeLayout)vh.objects.get (38)).setVisibility(View.GONE);//两个
					((RelativeLayout)vh.objects.get (39)).setVisibility(View.GONE);//三个
					JSONObject j1 = (JSONObject)jsonA.get(0);
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (27),
							ValvozoAppUtil.faceSubnailUrl (j1.getLong ("partuser")),
							R.drawable.defaultface);
					((ImageView)vh.objects.get (28)).setImageResource (R.drawable.verticle_white_column);
					((TextView)vh.objects.get (30)).setText(j1.getString("partcontent"));
					j1.getLong("parttime"); 
					String date1 = dateFormat.format(new Date(j1.getLong("parttime") * 1000));
					if (today.substring(0, 10).equals(date1.substring(0,10))) {
						((TextView)vh.objects.get (29)).setText(date1.substring(11, date1.length()));
					}else{
						((TextView)vh.objects.get (29)).setText(date1.substring(5, 10));
					}
				}
				else if(jsonA.length () == 2){
					((LinearLayout)vh.objects.get (41)).setVisibility(View.VISIBLE);
					((RelativeLayout)vh.objects.get (37)).setVisibility(View.VISIBLE);//一个
					((RelativeLayout)vh.objects.get (38)).setVisibility(View.GONE);
					((RelativeLayout)vh.objects.get (39)).setVisibility(View.VISIBLE);//3个
					// Two participants use rows 37 and 39 with a blue separator. The second entry
					// goes into the third-row slots 34 to 36, and row 38 stays hidden.
					JSONObject j1 = (JSONObject)jsonA.get(0);
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (27),
							ValvozoAppUtil.faceSubnailUrl (j1.getLong ("partuser")),
							R.drawable.defaultface);
					((ImageView)vh.objects.get (28)).setImageResource (R.drawable.verticle_blue_column);	
					((TextView)vh.objects.get (30)).setText(j1.getString("partcontent"));
					String date1 = dateFormat.format(new Date(j1.getLong("parttime") * 1000));
					if (today.substring(0, 10).equals(date1.substring(0,10))) {
						((TextView)vh.objects.get (29)).setText(date1.substring(11, date1.length()));
					}else{
						((TextView)vh.objects.get (29)).setText(date1.substring(5, 10));
					}	
					
					JSONObject j2 = (JSONObject)jsonA.get(1);
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (34),
							ValvozoAppUtil.faceSubnailUrl (j2.getLong ("partuser")),
							R.drawable.defaultface);
					((TextView)vh.objects.get (36)).setText(j2.getString("partcontent"));
					j2.getLong("parttime"); 
					String date2 = dateFormat.format(new Date(j2.getLong("parttime") * 1000));
					if (today.substring(0, 10).equals(date2.substring(0,10))) {
						((TextView)vh.objects.get (35)).setText(date2.substring(11, date2.length()));
					}else{
						((TextView)vh.objects.get (35)).setText(date2.substring(5, 10));
					}	
				
					
				}
				else if( jsonA.length () > 2){
					((LinearLayout)vh.objects.get (41)).setVisibility(View.VISIBLE);
					((RelativeLayout)vh.objects.get (37)).setVisibility(View.VISIBLE);//一个
					((RelativeLayout)vh.objects.get (38)).setVisibility(View.VISIBLE);//两个
					((RelativeLayout)vh.objects.get (39)).setVisibility(View.VISIBLE);//三
					// Three or more participants show all three rows with the first three entries.
					// Any further entries are not shown.
					JSONObject j1 = (JSONObject)jsonA.get(0);// 第一个
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (27),
							ValvozoAppUtil.faceSubnailUrl (j1.getLong ("partuser")),
							R.drawable.defaultface);
					((ImageView)vh.objects.get (28)).setImageResource (R.drawable.verticle_blue_column);	
					((TextView)vh.objects.get (30)).setText(j1.getString("partcontent"));
					String date1 = dateFormat.format(new Date(j1.getLong("parttime") * 1000));
					if (today.substring(0, 10).equals(date1.substring(0,10))) {
						((TextView)vh.objects.get (29)).setText(date1.substring(11, date1.length()));
					}else{
						((TextView)vh.objects.get (29)).setText(date1.substring(5, 10));
					}	
					
					JSONObject j3 = (JSONObject)jsonA.get(1);// 第2个
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (31),
							ValvozoAppUtil.faceSubnailUrl (j3.getLong ("partuser")),
							R.drawable.defaultface);
					((TextView)vh.objects.get (33)).setText(j3.getString("partcontent"));
					String date3 = dateFormat.format(new Date(j3.getLong("parttime") * 1000));
					if (today.substring(0, 10).equals(date3.substring(0,10))) {
						((TextView)vh.objects.get (32)).setText(date3.substring(11, date3.length()));
					}else{
						((TextView)vh.objects.get (32)).setText(date3.substring(5, 10));
					}	
					
					
					JSONObject j2 = (JSONObject)jsonA.get(2);// 第3个
					CircularImage.loadImageUrl ((CircularImage) vh.objects.get (34),
							ValvozoAppUtil.faceSubnailUrl (j2.getLong ("partuser")),
							R.drawable.defaultface);
					((TextView)vh.objects.get (36)).setText(j2.getString("partcontent"));
					j2.getLong("parttime"); 
					String date2 = dateFormat.format(new Date(j2.getLong("parttime") * 1000));
					if (today.substring(0, 10).equals(date2.substring(0,10))) {
						((TextView)vh.objects.get (35)).setText(date2.substring(11, date2.length()));
					}else{
						((TextView)vh.objects.get (35)).setText(date2.substring(5, 10));
					}						
	
					
				}
			}else {
				((LinearLayout)vh.objects.get (41)).setVisibility(View.GONE);
			}
			// headline
			if (js.has("headline") && !"null".equals(js.getString("headline"))) {
				((LinearLayout)vh.objects.get (41)).setVisibility(View.GONE);
				((ZSEmojiTextView)vh.objects.get (42)).setVisibility (View.VISIBLE);
				((ZSEmojiTextView)vh.objects.get (42)).setText (js.getString ("headline"));
			} else {
				((ZSEmojiTextView)vh.objects.get (42)).setVisibility (View.GONE);
			}
			
		} catch (Exception e) {
			// Any missing key or bad value ends the binding at that point. The remaining views of
			// a reused row keep what they showed for the earlier item.
			e.printStackTrace();
		}
	}
	
	@Override
	public int onCommandFinished (ICommandReactor ic, ValvozoCompanyTask t1) {	

		// Every task created in this class is a ValvozoCompanyAPITask. The reply must be JSON,
		// otherwise the JSONException is printed and only the superclass handling runs.
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask)t1;
		
		String jstring = t.getResult ();
		try {

			JSONObject j = new JSONObject (jstring);
			// On status 1, the item id sent as param1 finds the stored item. isPraise, praisetotal
			// and praiseUserName are replaced with the server's values and saved. showResult then
			// lets bindItemView redraw the row from the updated store.
			if ("item_praise".equals(t.getAction())) {
				if (j.has ("status") && j.getInt ("status") == 1) {	// 操作成功
					// 更新当前view data
					int itemId = ((Long)t.getParam1 ()).intValue ();
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil (act);
					JSONObject jo = d.getFunctionItemById (functionName, categoryId, itemId);
					if (jo.has ("isPraise")) {
						jo.remove ("isPraise");
					}
					if (jo.has ("praisetotal")) {
						jo.remove ("praisetotal");
					}
					if (jo.has ("praiseUserName")) {
						jo.remove ("praiseUserName");
					}
					// If the reply lacks one of these fields, the puts before it are kept, the
					// rest are skipped, and the item is still saved.
					try {
						jo.put ("isPraise", j.getInt ("isPraise"));
						jo.put ("praisetotal", j.getInt ("praisetotal"));
						jo.put ("praiseUserName", j.getString("praiseUserName"));
					}
					catch (JSONException e) {
						e.printStackTrace ();
					}
					
					d.updateFunctionItem (functionName, categoryId, jo);

					listView.showResult ();
				}			
			} else if ("item_focus".equals(t.getAction())) {
				// Same flow as item_praise, but only isfocus is replaced.
				if (j.has ("status") && j.getInt ("status") == 1) {	// 操作成功
					// 更新当前view data
					int itemId = ((Long)t.getParam1 ()).intValue ();
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil (act);
					JSONObject jo = d.getFunctionItemById (functionName, categoryId, itemId);
					if (jo.has ("isfocus")) {
						jo.remove ("isfocus");
					}
					try {
						jo.put ("isfocus", j.getInt ("isfocus"));
					}
					catch (JSONException e) {
						e.printStackTrace ();
					}
					
					d.updateFunctionItem (functionName, categoryId, jo);

					listView.showResult ();
				}			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs for every reply, whatever the action or status, after any local update above.
		return super.onCommandFinished (ic, t1);
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return super.preCommand(cmdId, param1, param2);
	}
	/**
	 * The URL must contain '?'. Only the part after it is split on '&' into key=value pairs, and
	 * the recognised keys are functionName, catid, contentid and pcatid. For
	 * "x?functionName=abc&contentid=7&pcatid=3", this gives abc, "7" and 3. The local functionName
	 * hides the field of the same name.
	 */
	void startDetailView (String url) {
		String[] url_2;
		String[] url_3;
		String functionName = "", catid = "",pcatid = "";
		
		url_2 = url.split ("\\?")[1].split ("&");
		String contentid = "";
		for (int i = 0 ; i < url_2.length ; i ++) {
			// The -1 limit keeps an empty value. "pcatid=" splits into "pcatid" and "", so
			// url_3[1] is "" rather than out of range.
			url_3 = url_2[i].split("=", -1);
			if ("functionName".equals (url_3[0])) {
				functionName = url_3[1];
			} else if ("catid".equals (url_3[0])) {
				catid = url_3[1];
			} else if ("contentid".equals (url_3[0])) {
				contentid = url_3[1];
			}
			else if ("pcatid".equals (url_3[0])) {
				pcatid = url_3[1];
			}
		}
		// A missing or non-numeric pcatid leaves the parent category at 0.
		long pCatId = 0;
		try {
			pCatId = Long.valueOf (pcatid);
		} catch (Exception e) {
		}
		long functionId;
		// contentid "0" passes false to functionNameToId and any other contentid passes true.
		if ("0".equals(contentid)) {
			functionId = ColumnViewFactory.functionNameToId(functionName, false);
		} else {
			functionId = ColumnViewFactory.functionNameToId(functionName,true);
		}
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// contentid must be numeric here, or Long.valueOf throws. The stored detail for that
		// content id is removed before the activity starts.
		d.deleteFunctionItemDetail(functionName, Long.valueOf ((contentid)));
		// Ids above 10000 go in the second argument and ids from 1 to 9999 in the first. For
		// example, 10004 gives startFunctionActivity(0, 10004, …), while exactly 10000, 0 or a
		// negative id opens nothing.
		if (functionId > 10000 && functionId > 0) {
			((ValvozoBaseActivity)act).startFunctionActivity (0, (int)functionId, pCatId, Long.valueOf ((contentid)));
		}
		else if (functionId < 10000 && functionId > 0) {
			((ValvozoBaseActivity)act).startFunctionActivity ((int)functionId, 0, pCatId, Long.valueOf ((contentid)));
		}
	}
	
	/**
	 * Bound to the image table in bindItemView. It sends the tapped image, the item id, the
	 * current category and the field functionName to ViewPagerActivity. Any failure, such as a tag
	 * without these keys, is swallowed and the tap does nothing.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SmartImageView cur_image=null;
			JSONObject jo;
			String ff;
	        long id;
			try {
				cur_image = (SmartImageView)v;
				jo = (JSONObject)v.getTag();
				ff = jo.getString("image");
				id = Long.valueOf (jo.getLong("itemid"));
				Intent itent = new Intent();
				itent.putExtra("category", categoryId);
				itent.putExtra("functionName", functionName);
				itent.putExtra("cur_image", ff);
				itent.putExtra("itemid", id);
				itent.setClass(act, ViewPagerActivity.class);
				act.startActivity(itent);
			} 
			catch (Exception e) {
			}	
		}
	};
	/**
	 * Loaded only by the two-argument constructor.
	 */
	private Animation animation_rotate;
}
