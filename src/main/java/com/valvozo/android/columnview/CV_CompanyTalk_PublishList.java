/*
 * Shows a scrolling list of feed items for the function name companyhomedynamic, with the category
 * set to 3 by setParams. Each row shows an avatar, author, time, text, status badge, like and
 * comment counts, up to three comment or reply lines, images, address, partlist entries and a
 * headline. The attribute constructor makes this object the list view's delegate, so the list view
 * calls bindItemView for each row and onItemSelected on taps. Like and follow taps send a
 * ValvozoCompanyAPITask; onCommandFinished patches the stored item through DT_ValvozoDataUtil and
 * redraws the list. Row taps and the more-comments link go through startDetailView, which reads
 * the item url's query parameters to pick the screen to open.
 */
package com.valvozo.android.columnview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import uk.co.senab.photoview.ViewPagerActivity;

/**
 * Implements the list delegate so the list view hands each row's JSON to bindItemView and each tap
 * to onItemSelected.
 */
public class CV_CompanyTalk_PublishList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {
	
	/**
	 * One shared formatter, so every formatted string has the layout yyyy-MM-dd HH:mm. Code below
	 * depends on fixed offsets into it: 0 to 10 is the day, 11 to the end is HH:mm, 5 to the end
	 * is MM-dd HH:mm, and 5 to 10 is MM-dd.
	 */
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	RelativeLayout rl;
	AnimationMenuItem[] arr = new AnimationMenuItem[5];
	/**
	 * Loaded once in the constructor and played on the like or follow icon when a row switches
	 * from off to on; every row shares this one Animation object.
	 */
	private Animation animation_rotate;
			/**
			 * Image click handler, installed on each row's image table (index 26) in bindItemView.
			 * The clicked view's tag must be a JSONObject with image and itemid, the same two keys
			 * bindItemView puts into each object it passes to addImage. The viewer activity gets
			 * the category, the function name, the tapped image and that item id. If the tag or a
			 * key is missing, the exception is caught and nothing opens.
			 */
			OnClickListener click = new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					try{
								SmartImageView iiv = (SmartImageView)v;
								JSONObject jo = (JSONObject)v.getTag();
								String ff = jo.getString("image");
								long id = Long.valueOf(jo.getLong("itemid"));
								Intent itent = new Intent();
								itent.putExtra("category",categoryId);
								itent.putExtra("functionName",functionName);
								itent.putExtra("cur_image", ff);
								itent.putExtra("itemid", id);
								itent.setClass(act, ViewPagerActivity.class);
								act.startActivity(itent);
					}catch(Exception ex)
					{
						
					}
				}};
	/**
	 * Only calls super; functionName, the list setup and the title bar are configured only by the
	 * attribute constructor below.
	 */
	public CV_CompanyTalk_PublishList(Context context) {
		super(context);

	}

	/**
	 * Order matters here: functionName must be set before setFunctionList uses it, and setDelegate
	 * is what makes the list view call back into bindItemView and onItemSelected. The animation is
	 * loaded through act, so act must already be usable once super(context, attrs) returns.
	 */
	@SuppressLint("ResourceAsColor") public CV_CompanyTalk_PublishList(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The same literal is hard-coded into the like and follow request parameters, and
		// functionName is the key for cache reads in onCommandFinished, so these must stay in
		// step.
		functionName = "companyhomedynamic";

		filter.setVisibility(View.GONE);

		this.listView.setListMode(0);

		// Uses categoryId as it stands during construction; setParams later sets it to 3.
		this.listView.setFunctionList(functionName, categoryId);

		this.listView.setDelegate(this);

		this.listView.setDivider(null);

		this.listView.enableAutoLoadMore();


		// Title bar: back side shown, right action hidden, fixed title text.
		tb.left().setVisibility(VISIBLE);
		tb.right().setVisibility(GONE);
		tb.title().setText("我发布的");

		animation_rotate = AnimationUtils.loadAnimation(act,
				R.anim.down_like);
		
	}

	
	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel by adding
	 * 0.5 before truncating. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 * bindItemView computes its image margin with the same formula inline.
	 */
	public int  dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Lets the superclass handle p first, then sets the category id to 3, so the category is 3
	 * after this call whatever p held.
	 */
	@Override
	public void setParams(JSONObject p) {
		super.setParams(p);
		this.setCategoryId(3);
		
	}
	
	/**
	 * vh.itemData is the row JSON stored by bindItemView. A row without url throws JSONException
	 * here, which is only printed, so nothing opens.
	 */
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {

		JSONObject itemData = (JSONObject)vh.itemData;
		try {
			String url = itemData.getString("url");
			startDetailView(url);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs in two phases. The first happens only while the holder's object list is empty: it
	 * inflates the row layout, caches 48 child views at fixed indexes 0 to 47, and installs the
	 * click listeners. The second runs on every call and fills those views from js. Holders are
	 * reused for different rows, so each fill step sets visibility and text for both outcomes;
	 * otherwise values from the previous row would remain.
	 */
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		
		// The listeners installed here read everything they need from view tags set in the fill
		// phase, so installing them once stays correct when the holder is rebound to another row.
		if(vh.objects.isEmpty()) {

			String inflater = android.content.Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService( inflater );
			
			// Inflated without a parent; it is attached to vh.layout further down, after all child
			// views have been cached.
			LinearLayout item = (LinearLayout)vi.inflate(R.layout.listitem_homepage_item, null, false);
			//头像0
			vh.objects.add(item.findViewById(R.id.img_face));
			//标签1
			vh.objects.add(item.findViewById(R.id.img_status));
			//名称2
			vh.objects.add(item.findViewById(R.id.tv_username));
			//时间3
			vh.objects.add(item.findViewById(R.id.tv_datetime));
			//内容4
			vh.objects.add(item.findViewById(R.id.tv_content));
			
			// The positions in vh.objects are the only link between this setup and the fill code,
			// for example 26 is the image table and 43 the follow button. Inserting or removing an
			// add here shifts every later index.
			LinearLayout ll_like = (LinearLayout)item.findViewById(R.id.ll_like);  //5
			vh.objects.add(ll_like);
			LinearLayout ll_comment = (LinearLayout)item.findViewById(R.id.ll_comment);   //6
			vh.objects.add(ll_comment);
			
			vh.objects.add(item.findViewById(R.id.iv_like));  //7
			vh.objects.add(item.findViewById(R.id.tv_like));    //8
			vh.objects.add(item.findViewById(R.id.iv_comment));   //9
			vh.objects.add(item.findViewById(R.id.tv_comment));  //10
			vh.objects.add(item.findViewById(R.id.iv_commenter));   //11
			vh.objects.add(item.findViewById(R.id.tv_commenter));   //12
			
			vh.objects.add(item.findViewById(R.id.tv_person_1));   //13
			vh.objects.add(item.findViewById(R.id.tv_comment_1));   //14
			vh.objects.add(item.findViewById(R.id.tv_person_2));   //15
			vh.objects.add(item.findViewById(R.id.tv_huifu_1));   //16
			vh.objects.add(item.findViewById(R.id.tv_person_3));   //17
			vh.objects.add(item.findViewById(R.id.tv_comment_2));   //18
			vh.objects.add(item.findViewById(R.id.tv_person_4));   //19
			vh.objects.add(item.findViewById(R.id.tv_huifu_2));   //20
			vh.objects.add(item.findViewById(R.id.tv_person_5));   //21
			vh.objects.add(item.findViewById(R.id.tv_comment_3));   //22
			//更多评论
			TextView tv_more_comment = (TextView)item.findViewById(R.id.tv_more_comment); //23
			vh.objects.add(tv_more_comment);

			vh.objects.add(item.findViewById(R.id.iv_addr));   //24
			vh.objects.add(item.findViewById(R.id.tv_addr));   //25
			
			//显示图片的容器
			vh.objects.add(item.findViewById(R.id.layout_filelist));  //26

			vh.objects.add(item.findViewById(R.id.img_face_1));  //27
			vh.objects.add(item.findViewById(R.id.iv_lines_1_2));  //28
			vh.objects.add(item.findViewById(R.id.tv_time_1));  //29
			vh.objects.add(item.findViewById(R.id.tv_content_1));  //30

			vh.objects.add(item.findViewById(R.id.img_face_2));  //31
			vh.objects.add(item.findViewById(R.id.tv_time_2));  //32
			vh.objects.add(item.findViewById(R.id.tv_content_2));  //33
			vh.objects.add(item.findViewById(R.id.img_face_3));  //34
			vh.objects.add(item.findViewById(R.id.tv_time_3));  //35
			vh.objects.add(item.findViewById(R.id.tv_content_3));  //36
			vh.objects.add(item.findViewById(R.id.rl_1));  //37
			vh.objects.add(item.findViewById(R.id.rl_2));  //38
			vh.objects.add(item.findViewById(R.id.rl_3));  //39
			vh.objects.add(item.findViewById(R.id.ll_comment_like));  //40
			vh.objects.add(item.findViewById(R.id.ll_partlist));  //41
			vh.objects.add(item.findViewById(R.id.tv_headline));  //42
			LinearLayout ll_attention = (LinearLayout)item.findViewById(R.id.ll_attention);  //43
			vh.objects.add(ll_attention);
			vh.objects.add(item.findViewById(R.id.iv_attention));  //44
			vh.objects.add(item.findViewById(R.id.tv_attention));  //45
			
			vh.objects.add(item.findViewById(R.id.ll_imagetable));  //46
			vh.objects.add(item.findViewById(R.id.tv_imagetable));  //47

			// The inflated row becomes the holder's content, and the holder's own padding is
			// cleared so the row layout sets the spacing.
			vh.layout.addView(item);
			((LinearLayout)vh.layout).setPadding(0, 0, 0, 0);
			((ZSImageTableView)vh.objects.get(26)).setOnClickImage(click);
			// Follow button handler. It finds the icon and label as children 0 and 1 of the tapped
			// layout, so the tags it reads match the ones the fill code sets on indexes 44 and 45
			// only while those views keep these child positions.
			ll_attention.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View paramView) {
					ImageView iv_attention = (ImageView)(((ViewGroup)paramView).getChildAt(0));
					TextView tv_attention = (TextView)(((ViewGroup)paramView).getChildAt(1));
					// The layout tag is the row's eventID and the icon tag is the row's func. Both
					// are set in the fill phase before the user can tap.
					long itemid=(Long)paramView.getTag();
					String name = (String)iv_attention.getTag();
					
					int id = (Integer)tv_attention.getTag(R.integer.R_id_homepage_id);
					int is_focus = (Integer)tv_attention.getTag(R.integer.R_id_homepage_ispraise);
					// Only a row not yet followed gets the followed icon and the animation
					// straight away. The request below is sent in both states, and the final look
					// comes from the stored item after onCommandFinished.
					if(is_focus == 0)
					{
						iv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned));
						iv_attention.startAnimation(animation_rotate);
					}
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
					t.setTicket(d.checkTicket());
					t.setAction("item_focus");
					t.setCompanyId(d.getCompanyId());
					// The row id is boxed as a Long on purpose: onCommandFinished casts getParam1
					// back to Long to find the stored item.
					t.setCommand(0, new Long(id), null);
					// itemid is the eventID from the layout tag, while funcName is the row's own
					// func from the icon tag.
					t.setParams("&func=companyhomedynamic" + "&itemid=" + itemid+"&funcName="+name);
					
					// Links the task back to this view; onCommandFinished below handles the
					// item_focus result.
					t.setColumnView(CV_CompanyTalk_PublishList.this);
					t.execute(0);
					
				}});
			// Like button handler, built like the follow handler but sending item_praise. It reads
			// the eventID from the layout tag and the func, id and isPraise tags set on indexes 7
			// and 8.
			ll_like.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					ImageView iv_like = (ImageView)(((ViewGroup)v).getChildAt(0));
					TextView tv_like = (TextView)(((ViewGroup)v).getChildAt(1));
					long itemid=(Long)v.getTag();
					String name =(String)iv_like.getTag();
					int id = (Integer)tv_like.getTag(R.integer.R_id_homepage_id);
					int is_like = (Integer)tv_like.getTag(R.integer.R_id_homepage_ispraise);
					// Only a row not yet liked switches to the liked icon at once; the count and
					// final state come back through onCommandFinished.
					if(is_like == 0)
					{
						iv_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike));
						iv_like.startAnimation(animation_rotate);

					}
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
					t.setTicket(d.checkTicket());
					t.setAction("item_praise");
					t.setCommand(0, new Long(id), null);
					t.setCompanyId(d.getCompanyId());
					t.setParams("&func=companyhomedynamic" + "&itemid=" + itemid+"&funcName="+name);
					
					t.setColumnView(CV_CompanyTalk_PublishList.this);
					t.execute(0);
				}});
			// Comment button handler: opens ColumnActivity with a JSON description of a fixed
			// function number and category 0, for this row's eventID and func. These are read from
			// the two keyed tags the fill code sets on index 6. If building the JSON fails, the
			// activity still starts, only without the json_object extra.
			ll_comment.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					JSONObject jt = new JSONObject();
					try {
						String name = (String)v.getTag(R.integer.R_id_homepage_comment_funcname);
						long itemid= (Long)v.getTag(R.integer.R_id_homepage_comment_itemid);
						jt.put("function", 1421);
						jt.put("category", 0);
						jt.put("itemid", itemid);
						jt.put("funcname", name);
						i.putExtra("json_object",jt.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					i.setClass(act, ColumnActivity.class);
					act.startActivity(i);
					// Android applies a custom transition only when it is requested right after
					// startActivity, so this call must stay directly after it.
					act.overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left);
				}});
			// More-comments link. The fill code sets its tag to the row url only when commenttotal
			// is above 3. A null or empty tag returns early, so an empty url never reaches
			// startDetailView.
			tv_more_comment.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					String url = (String)v.getTag();
					if(url == null || url.length() <= 0)
						return;
					CV_CompanyTalk_PublishList.this.startDetailView(url);
				}
				
			});
			
		} 
		
		// Stored before any parsing, so onItemSelected sees this row's data even if the fill below
		// stops partway.
		vh.itemData = js;
		try {
			List<String> list = new ArrayList<String>();
			String title = "";
			// Used to build a drawable name from func for non type 2 rows. For example, func
			// companyevent looks up img_companyevent in this package. If no such drawable exists,
			// getIdentifier returns 0.
			String packageName = act.getClass().getPackage().getName();
			// title falls back to userName when it is absent, empty, or the literal text "null".
			if (js.has("title"))
				title = js.getString("title");
			if ("null".equals(title) || title.length() == 0)
				title = js.getString("userName");
			CircularImage.loadImageUrl((CircularImage) vh.objects.get(0),
					ValvozoAppUtil.faceSubnailUrl(js.getLong("userID")),
					R.drawable.defaultface);
			
			// Type 2 rows show the person's avatar, or a fixed icon when dynamiccategory is 1.
			// Every other type shows the icon found from func. Both branches overwrite the avatar
			// loaded just above.
			if (js.has("type") && "2".equals(js.getString("type"))) {
				if (js.has("dynamiccategory")&&js.getLong("dynamiccategory") == 1)
					CircularImage.loadImage((CircularImage) vh.objects
							.get(0), null, null, R.drawable.img_worktalk);
				else
					
					CircularImage.loadImageUrl((CircularImage) vh.objects
							.get(0), ValvozoAppUtil.faceSubnailUrl(js
							.getLong("userID")), R.drawable.defaultface);

				 
				((TextView) vh.objects.get(2)).setText(title);
			} else {
				int resID = getResources().getIdentifier(
						packageName + ":drawable/img_"
								+ js.getString("func"),
						null, null);
				
				CircularImage.loadImage((CircularImage) vh.objects.get(0),
								null, null, resID);
				
				((TextView) vh.objects.get(2)).setText(title);
				 
			}
			
			
			// Index 1 is the status badge, shown only for type "0". For companyevent it shows the
			// status as a percentage, so "60" reads "60%". For other funcs, statuses 1 to 4 map to
			// a fixed label and background each, and any other status hides the badge.
			// dynamicstatus and type are required: getString throws when either is missing, which
			// ends the fill for this row.
			String dynamicstatus = js.getString("dynamicstatus");
			if ("0".equals(js.getString("type"))) {
				((TextView) vh.objects.get(1)).setVisibility(View.VISIBLE);
				if ("companyevent".equals(js.getString("func"))) {
					((TextView) vh.objects.get(1))
							.setBackgroundResource(android.R.color.transparent);
					((TextView) vh.objects.get(1)).setTextColor(getResources()
							.getColor(R.color.red));
					((TextView) vh.objects.get(1))
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					((TextView) vh.objects.get(1)).setGravity(Gravity.RIGHT);
					((TextView) vh.objects.get(1)).setText(dynamicstatus + "%");
					((TextView) vh.objects.get(1))
							.setBackgroundResource(R.drawable.img_approve_white);
				} else {
					((TextView) vh.objects.get(1)).setTextColor(getResources()
							.getColor(R.color.white));
					((TextView) vh.objects.get(1))
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					((TextView) vh.objects.get(1)).setGravity(Gravity.CENTER);
					if ("1".equals(dynamicstatus)) {
						((TextView) vh.objects.get(1)).setText("待审批");
						((TextView) vh.objects.get(1))
								.setBackgroundResource(R.drawable.img_unapprove);
					} else if ("2".equals(dynamicstatus)) {
						((TextView) vh.objects.get(1)).setText("审批中");
						((TextView) vh.objects.get(1))
								.setBackgroundResource(R.drawable.img_approve_ing);
					} else if ("3".equals(dynamicstatus)) {
						((TextView) vh.objects.get(1)).setText("已通过");
						((TextView) vh.objects.get(1))
								.setBackgroundResource(R.drawable.img_approve_up);
					} else if ("4".equals(dynamicstatus)) {
						((TextView) vh.objects.get(1)).setText("未通过");
						((TextView) vh.objects.get(1))
								.setBackgroundResource(R.drawable.img_approve_down);
					} else {
						((TextView) vh.objects.get(1)).setVisibility(View.GONE);
					}
				}
					
			} else {
				((TextView) vh.objects.get(1)).setVisibility(View.GONE);
			}
			// 解析时间
			
			String today = sf.format(new Date());// 当前日期

			// submitTime is in seconds, so it is multiplied by 1000 to give the milliseconds Date
			// expects.
			String dateStr = sf.format(new Date(js.getLong("submitTime") * 1000));

			StringBuffer s = new StringBuffer();

			// The author name prefixes the time unless the row is type 2 with dynamiccategory
			// other than 1. A row with no type key gets no prefix, because both branches require
			// it.
			if (js.has("type") && !js.getString("type").equals("2"))
				s.append(js.getString("userName")).append("，");
			else if (js.has("type") && js.getString("type").equals("2"))
			{
				if (js.has("dynamiccategory")&&js.getLong("dynamiccategory") == 1)
					s.append(js.getString("userName")).append("，");
			}

			// Compares the first 10 characters, the yyyy-MM-dd part. Items from today show only
			// HH:mm; older ones show MM-dd HH:mm. Both forms then add the lookname recipient when
			// it is present, non-empty and not the text "null".
			if (today.substring(0, 10).equals(dateStr.substring(0, 10))) {

				// 时分
				s.append(dateStr.substring(11, dateStr.length()));
				if (js.has("lookname")
						&& !"null".equals(js.getString("lookname"))
						&& js.getString("lookname").length() > 0) {
					s.append("，发送至：" + js.getString("lookname"));
				}

			} else {
				s.append(dateStr.substring(5, dateStr.length()));
				if (js.has("lookname")
						&& !"null".equals(js.getString("lookname"))
						&& js.getString("lookname").length() > 0) {
					s.append("，发送至：" + js.getString("lookname"));
				}
			}
			((TextView) vh.objects.get(3)).setText(s.toString());

			// content is required and an empty string hides the text view. The lines after it put
			// the eventID, func, id, isPraise and isfocus into the tags that the like, follow and
			// comment listeners read.
			if (js.getString("content").length() > 0) {
				((ZSEmojiTextView) vh.objects.get(4))
						.setVisibility(View.VISIBLE);
				((ZSEmojiTextView) vh.objects.get(4)).setText(js
						.getString("content"));
			} else
				((ZSEmojiTextView) vh.objects.get(4)).setVisibility(View.GONE);
			
			//设置点赞、评论
			((LinearLayout) vh.objects.get(5)).setTag(js.getLong("eventID"));
			((ImageView) vh.objects.get(7)).setTag(js.getString("func"));
			((TextView) vh.objects.get(8)).setTag(R.integer.R_id_homepage_id, js.getInt("id"));
			((TextView) vh.objects.get(8)).setTag(R.integer.R_id_homepage_ispraise, js.getInt("isPraise"));
			((LinearLayout) vh.objects.get(43)).setTag(js.getLong("eventID"));
			((ImageView) vh.objects.get(44)).setTag(js.getString("func"));
			((TextView) vh.objects.get(45)).setTag(R.integer.R_id_homepage_id, js.getInt("id"));
			((TextView) vh.objects.get(45)).setTag(R.integer.R_id_homepage_ispraise, js.optInt("isfocus"));
			((LinearLayout) vh.objects.get(6)).setTag(R.integer.R_id_homepage_comment_itemid, js.getLong("eventID"));
			((LinearLayout) vh.objects.get(6)).setTag(R.integer.R_id_homepage_comment_funcname, js.getString("func"));
			
			//设置关注
			if(js.has("isfocus") && js.getInt("isfocus") > 0)
			{
				((ImageView) vh.objects.get(44)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned));
				((TextView) vh.objects.get(45)).setText("关注");
				((TextView) vh.objects.get(45)).setTextColor(getResources().getColor(R.color.fonts_blue));

			}
			else
			{
				((ImageView) vh.objects.get(44)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attention));
				((TextView) vh.objects.get(45)).setText("关注");
				((TextView) vh.objects.get(45)).setTextColor(getResources().getColor(R.color.fonts_grey));

			}
			//设置赞
			if(js.getInt("isPraise") > 0)
			{
				((ImageView) vh.objects.get(7)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike));
				((TextView) vh.objects.get(8)).setTextColor(getResources().getColor(R.color.fonts_blue));

			}
			else
			{
				((ImageView) vh.objects.get(7)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_like));
				((TextView) vh.objects.get(8)).setTextColor(getResources().getColor(R.color.fonts_grey));

			}

			//设置评论
			if(js.getInt("iscomment") == 1)
			{
				((ImageView) vh.objects.get(9)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_commented));
				((TextView) vh.objects.get(10)).setTextColor(getResources().getColor(R.color.fonts_blue));
			}
			else
			{
				((ImageView) vh.objects.get(9)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_comment));
				((TextView) vh.objects.get(10)).setTextColor(getResources().getColor(R.color.fonts_grey));
			}
			
			
			// The totals are compared as strings, so a numeric 0 in the JSON also matches "0".
			// With no likes, the liker icon and name line are hidden.
			if ("0".equals(js.getString("praisetotal"))) {
				((TextView) vh.objects.get(8)).setText("赞  ");
				((ImageView) vh.objects.get(11)).setVisibility(View.GONE);
				((TextView) vh.objects.get(12)).setVisibility(View.GONE);
			} else {
				((TextView) vh.objects.get(8)).setText("赞 "
						+ js.getString("praisetotal"));
				((ImageView) vh.objects.get(11)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(12)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(12)).setText(js.getString("praiseUserName")
						.substring(0, js.getString("praiseUserName").length()));
			}
			// The comment label shows the count only when it is non-zero.
			if ("0".equals(js.getString("commenttotal"))) {
				((TextView) vh.objects.get(10)).setText("评论  ");
			} else {
				((TextView) vh.objects.get(10)).setText("评论 "
						+ js.getString("commenttotal"));
			}

			// 评论
			((TextView) vh.objects.get(13)).setVisibility(View.GONE);
			((TextView) vh.objects.get(14)).setVisibility(View.GONE);
			((TextView) vh.objects.get(15)).setVisibility(View.GONE);
			((TextView) vh.objects.get(16)).setVisibility(View.GONE);
			((TextView) vh.objects.get(17)).setVisibility(View.GONE);
			((TextView) vh.objects.get(18)).setVisibility(View.GONE);
			((TextView) vh.objects.get(19)).setVisibility(View.GONE);
			((TextView) vh.objects.get(20)).setVisibility(View.GONE);
			((TextView) vh.objects.get(21)).setVisibility(View.GONE);
			((TextView) vh.objects.get(22)).setVisibility(View.GONE);
			
			// j counts filled comment rows, at most three. Row 0 uses indexes 13 and 14. Row 1
			// uses 15 and 16 as reply prefix and 17 and 18 as name and text. Row 2 uses 19 to 22
			// the same way. Every row was hidden just above, so unused rows stay hidden.
			// commentlist is read even when the total is 0, so it must be present.
			int j = 0;// 评论回复总数
			JSONArray ja = js.getJSONArray("commentlist");// 评论信息
			if (js.getLong("commenttotal") > 0) {

				// Each comment takes the next row and its replies fill the rows after it. For
				// example, comment A with one reply r, then comment B: A takes row 0, r takes row
				// 1, B takes row 2, and anything after that is not shown.
				for (int n = 0; n < ja.length() && j <= 2; n++) {// 显示三行
					JSONObject jsonItem = (JSONObject) (ja.get(n));
					// A plain comment on row 1 or 2 hides that row's reply-prefix views, which may
					// still be visible from a reply shown when the holder was last bound.
					if (j == 0) { // 第一行
						((TextView) vh.objects.get(13)).setVisibility(View.VISIBLE);
						((TextView) vh.objects.get(14)).setVisibility(View.VISIBLE);
						((TextView) vh.objects.get(13)).setText(jsonItem.getString("commentName") + "：");
						((ZSEmojiTextView) vh.objects.get(14)).setText(jsonItem.getString("commentContent"));
						
					} else if (j == 1) {// 第二行
						((TextView) vh.objects.get(15)).setVisibility(View.GONE);
						((TextView) vh.objects.get(16)).setVisibility(View.GONE);
						
						((TextView) vh.objects.get(17)).setVisibility(View.VISIBLE);
						((TextView) vh.objects.get(18)).setVisibility(View.VISIBLE);
						((TextView) vh.objects.get(17)).setText(jsonItem.getString("commentName") + "：");
						((ZSEmojiTextView) vh.objects.get(18)).setText(jsonItem.getString("commentContent"));
					} else if (j == 2) {// 第三行
						((TextView) vh.objects.get(19)).setVisibility(View.GONE);
						((TextView) vh.objects.get(20)).setVisibility(View.GONE);
						((TextView) vh.objects.get(21)).setVisibility(View.VISIBLE);
						((TextView) vh.objects.get(22)).setVisibility(View.VISIBLE);
						((TextView) vh.objects.get(21)).setText(jsonItem.getString("commentName") + "：");
						((ZSEmojiTextView) vh.objects.get(22)).setText(jsonItem.getString("commentContent"));
					}
					// Incremented before the replies so a reply never overwrites its own comment's
					// row; j is at least 1 inside the reply loop, which is why it has no row 0
					// branch.
					j++;
					if (jsonItem.has("replylist")) {// 回复信息
						JSONArray jaa = jsonItem.getJSONArray("replylist");
						if (jaa.length() > 0) {
							int m = 0;
							// Advances the reply index and the row count together and stops as
							// soon as the three rows are used, leaving later replies unshown.
							for (; m < jaa.length() && j <= 2; m++, j++) {
								JSONObject jsonItem2 = jaa.getJSONObject(m);
								if (j == 1) {
									((TextView) vh.objects.get(15)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(16)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(17)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(18)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(15)).setText(jsonItem2.getString("replyFromUserName"));
									((TextView) vh.objects.get(17)).setText(jsonItem2.getString("replyToUserName") + "：");
									((ZSEmojiTextView) vh.objects.get(18)).setText(jsonItem2.getString("replyComtent"));
									
								} else if (j == 2) {
									((TextView) vh.objects.get(19)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(20)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(21)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(22)).setVisibility(View.VISIBLE);
									((TextView) vh.objects.get(19)).setText(jsonItem2.getString("replyFromUserName"));
									((TextView) vh.objects.get(21)).setText(jsonItem2.getString("replyToUserName") + "：");
									((ZSEmojiTextView) vh.objects.get(22)).setText(jsonItem2.getString("replyComtent"));

								} 
							} // for

						}
					}
				}
				
			}
			//更多评论
			if(js.getLong("commenttotal") > 3)
			{
				((TextView) vh.objects.get(23)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(23)).setTag(js.getString("url"));
			}
			else
			{
				((TextView) vh.objects.get(23)).setVisibility(View.GONE);
			}
			// The address row is shown only for a non-empty address that is not the literal text
			// "null".
			if(js.has("address") && !"null".equals(js.getString("address")) && js.getString("address").length() > 0)
			{
				((ImageView) vh.objects.get(24)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(25)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(25)).setText(js.getString("address"));
			}
			else
			{
				((ImageView) vh.objects.get(24)).setVisibility(View.GONE);
				((TextView) vh.objects.get(25)).setVisibility(View.GONE);
			}
//设置图片
			ZSImageTableView ztv = (ZSImageTableView) vh.objects.get(26);
			// The image table is emptied on each bind because the holder may still show images
			// from another row.
			ztv.enableBrowse();
			if (ztv.getChildCount() > 0) {
				ztv.clear();
			}
			// imageID is a comma-separated list and only the first three entries are shown. The
			// count label appears only when three were taken and shows the full count. For
			// example, "a,b,c,d,e" shows a, b and c with the label total 5, while "a,b" shows two
			// images and hides the label.
			if(js.getInt("imageTotal") > 0 && js.getString("imageID").length() > 0){
			String urlStr = js.getString("imageID");

			String urlArr[] = urlStr.split(",");
			for(int i = 0; i < urlArr.length && i <= 2 ; i++ )
			{
				list.add(urlArr[i]);
			}
			
			((LinearLayout)vh.objects.get(46)).setVisibility(View.VISIBLE);
			if(list.size() > 2)
			{
				((TextView)vh.objects.get(47)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get(47)).setText("共 " + urlArr.length + " 张图片");
			}
			else
			{
				((TextView)vh.objects.get(47)).setVisibility(View.GONE);

			}
			// Each image cell is a square one third of the screen width after a 16 dp margin. For
			// example, width 1080 at density 3 gives a margin of 48.5 px, and (1080 - 48.5) / 3 is
			// about 343.8, truncated to 343 px.
			WindowManager wm = (WindowManager) act
					.getWindowManager();
			
			int width = wm.getDefaultDisplay().getWidth();
			
			
			
			 final float  scale = act.getResources().getDisplayMetrics().density;
			 float marginPx = ((16*scale + 0.5f));
			 
			
				
			ztv.setImageWidth("", (int) ((width-marginPx)/3));
			ztv.setImageHeight("", (int) ((width-marginPx)/3));
			
			
			// Each image carries the row's id as itemid, not its eventID; the image click handler
			// passes that id on to the viewer.
			for (String urlS:list) {
				ztv.addImage(new JSONObject().put("image", urlS)
						.put("itemid", js.getLong("id")));
			}
			
			}
			else
				((LinearLayout)vh.objects.get(46)).setVisibility(View.GONE);
			
			//点赞评论框
			if(js.getLong("commenttotal") <= 0 && js.getLong("praisetotal") <= 0 )
			{
				((LinearLayout)vh.objects.get(40)).setVisibility(View.GONE);
			}
			else
			{
				((LinearLayout)vh.objects.get(40)).setVisibility(View.VISIBLE);
			}
			
			//经历
			JSONArray jsonA = null;
			// partlist is optional. Without it, jsonA stays null and the block below hides the
			// list.
			if(js.has("partlist"))
			{
				jsonA = js.getJSONArray("partlist");
			}
			
			// The partlist block is shown only for type 0 rows. Its slots are row 37 (27 to 30),
			// row 38 (31 to 33) and row 39 (34 to 36). One entry uses row 37 only, with the white
			// connector. Two entries use rows 37 and 39 with the blue connector. Three or more
			// fill all three rows with the first three entries, and the rest are not shown.
			if(js.getInt("type") != 0 ||  jsonA == null || jsonA.length() == 0)
			{
				((LinearLayout)vh.objects.get(41)).setVisibility(View.GONE);
			}
			else if(jsonA.length() == 1)
			{
				((LinearLayout)vh.objects.get(41)).setVisibility(View.VISIBLE);

				((RelativeLayout)vh.objects.get(37)).setVisibility(View.VISIBLE);
				((RelativeLayout)vh.objects.get(38)).setVisibility(View.GONE);
				((RelativeLayout)vh.objects.get(39)).setVisibility(View.GONE);
				
				// Each entry's time is shown as HH:mm when it is from today and as MM-dd
				// otherwise, using the same offsets into the sf pattern; parttime is in seconds.
				JSONObject j1 = (JSONObject)(jsonA.get(0));
				
				CircularImage.loadImageUrl((CircularImage) vh.objects
						.get(27), ValvozoAppUtil.faceSubnailUrl(j1.getLong("partuser")),
						R.drawable.defaultface);

				((ImageView)vh.objects.get(28)).setImageResource(R.drawable.verticle_white_column);
				
				((TextView)vh.objects.get(30)).setText(j1.getString("partcontent"));
				
				j1.getLong("parttime");
				String date1 = sf.format(new Date(j1.getLong("parttime") * 1000));
				
				if (today.substring(0, 10).equals(date1.substring(0, 10))) {

					// 时分
					((TextView)vh.objects.get(29)).setText(date1.substring(11, date1.length()));
				} else {
					((TextView)vh.objects.get(29)).setText(date1.substring(5, 10));
				}
				
			}
			else if(jsonA.length() == 2)
			{

				((LinearLayout)vh.objects.get(41)).setVisibility(View.VISIBLE);

			
				((RelativeLayout)vh.objects.get(37)).setVisibility(View.VISIBLE);
				((RelativeLayout)vh.objects.get(38)).setVisibility(View.GONE);
				((RelativeLayout)vh.objects.get(39)).setVisibility(View.VISIBLE);
				

			
				// With two entries the second goes into the last slot (34 to 36), skipping the
				// middle row.
				JSONObject j1 = (JSONObject)(jsonA.get(0));
				
				CircularImage.loadImageUrl((CircularImage) vh.objects
						.get(27), ValvozoAppUtil.faceSubnailUrl(j1.getLong("partuser")),
						R.drawable.defaultface);

				((ImageView)vh.objects.get(28)).setImageResource(R.drawable.verticle_blue_column);
				((TextView)vh.objects.get(30)).setText(j1.getString("partcontent"));
				
				String date1 = sf.format(new Date(j1.getLong("parttime") * 1000));
				
				if (today.substring(0, 10).equals(date1.substring(0, 10))) {

					// 时分
					((TextView)vh.objects.get(29)).setText(date1.substring(11, date1.length()));
				} else {
					((TextView)vh.objects.get(29)).setText(date1.substring(5, 10));
				}
				
				JSONObject j2 = (JSONObject)(jsonA.get(1));
				
				CircularImage.loadImageUrl((CircularImage) vh.objects
						.get(34), ValvozoAppUtil.faceSubnailUrl(j2.getLong("partuser")),
						R.drawable.defaultface);
				
				((TextView)vh.objects.get(36)).setText(j2.getString("partcontent"));
				
				j2.getLong("parttime");
				String date2 = sf.format(new Date(j2.getLong("parttime") * 1000));
				
				if (today.substring(0, 10).equals(date2.substring(0, 10))) {

					// 时分
					((TextView)vh.objects.get(35)).setText(date2.substring(11, date2.length()));
				} else {
					((TextView)vh.objects.get(35)).setText(date2.substring(5, 10));
				}
				
			}
			else if(jsonA.length() > 2)
			{
				((LinearLayout)vh.objects.get(41)).setVisibility(View.VISIBLE);

				((RelativeLayout)vh.objects.get(37)).setVisibility(View.VISIBLE);
				((RelativeLayout)vh.objects.get(38)).setVisibility(View.VISIBLE);
				((RelativeLayout)vh.objects.get(39)).setVisibility(View.VISIBLE);

				// With three or more entries, the first three fill the first, middle and last
				// slots in order.
				JSONObject j1 = (JSONObject)(jsonA.get(0));

				CircularImage.loadImageUrl((CircularImage) vh.objects
						.get(27), ValvozoAppUtil.faceSubnailUrl(j1.getLong("partuser")),
						R.drawable.defaultface);

				((ImageView)vh.objects.get(28)).setImageResource(R.drawable.verticle_blue_column);
				((TextView)vh.objects.get(30)).setText(j1.getString("partcontent"));
				
				String date1 = sf.format(new Date(j1.getLong("parttime") * 1000));
				
				if (today.substring(0, 10).equals(date1.substring(0, 10))) {

					// 时分
					((TextView)vh.objects.get(29)).setText(date1.substring(11, date1.length()));
				} else {
					((TextView)vh.objects.get(29)).setText(date1.substring(5, 10));
				}
				
				JSONObject j3 = (JSONObject)(jsonA.get(1));
				
				CircularImage.loadImageUrl((CircularImage) vh.objects
						.get(31), ValvozoAppUtil.faceSubnailUrl(j3.getLong("partuser")),
						R.drawable.defaultface);
				
				((TextView)vh.objects.get(33)).setText(j3.getString("partcontent"));
				
				String date3 = sf.format(new Date(j3.getLong("parttime") * 1000));
				
				if (today.substring(0, 10).equals(date3.substring(0, 10))) {

					// 时分
					((TextView)vh.objects.get(32)).setText(date3.substring(11, date3.length()));
				} else {
					((TextView)vh.objects.get(32)).setText(date3.substring(5, 10));
				}
				
				JSONObject j2 = (JSONObject)(jsonA.get(2));
				
				CircularImage.loadImageUrl((CircularImage) vh.objects
						.get(34), ValvozoAppUtil.faceSubnailUrl(j2.getLong("partuser")),
						R.drawable.defaultface);
				
				((TextView)vh.objects.get(36)).setText(j2.getString("partcontent"));
				
				j2.getLong("parttime");
				String date2 = sf.format(new Date(j2.getLong("parttime") * 1000));
				
				if (today.substring(0, 10).equals(date2.substring(0, 10))) {

					// 时分
					((TextView)vh.objects.get(35)).setText(date2.substring(11, date2.length()));
				} else {
					((TextView)vh.objects.get(35)).setText(date2.substring(5, 10));
				}
				
			}
			// Must run after the partlist block: a headline other than the text "null" hides the
			// partlist again and shows the headline instead.
			if(js.has("headline") && !"null".equals(js.getString("headline")))
			{
				((LinearLayout)vh.objects.get(41)).setVisibility(View.GONE);
				((ZSEmojiTextView)vh.objects.get(42)).setVisibility(View.VISIBLE);
				((ZSEmojiTextView)vh.objects.get(42)).setText(js.getString("headline"));
			}
			else
			{
				((ZSEmojiTextView)vh.objects.get(42)).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any missing key or wrong type ends the fill here. Views after the failing step keep
			// whatever the holder showed for its previous row.
			e.printStackTrace();
		}
			
	}

	/**
	 * Handles results of the like and follow requests sent from the row listeners. On status 1 it
	 * loads the stored item by function name, category and the row id passed as param1, replaces
	 * the changed keys with the server's values, saves it and asks the list to show its results
	 * again. Other actions and other statuses leave the stored item untouched. The superclass
	 * result is always returned.
	 */
	@Override
	public int onCommandFinished(ICommandReactor target,
			ValvozoCompanyTask task_mainthread) {
		
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask)task_mainthread;
		String jstring = null;
		
		jstring = t.getResult();
		try
		{
			JSONObject j = new JSONObject(jstring);
			if("item_praise".equals(t.getAction()))
			{
				if (j.has("status") && j.getInt("status") == 1)
				{
	        		// param1 is the Long boxed in the listener. The id was read with getInt, so
	        		// narrowing it back with intValue loses nothing.
	        		int itemId = ((Long)t.getParam1()).intValue();
	        		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
	        		
	        		JSONObject jo = d.getFunctionItemById(functionName, categoryId, itemId);
	        		if(jo.has("isPraise"))
	        			jo.remove("isPraise");
	        		if(jo.has("praisetotal"))
	        			jo.remove("praisetotal");
	        		if(jo.has("praiseUserName"))
					jo.remove("praiseUserName");
	        		try {
						// The response must carry isPraise, praisetotal and praiseUserName. If one
						// is missing, the exception is printed and the item is still saved with
						// whatever keys were put before it.
						jo.put("isPraise", j.getInt("isPraise"));
	        			jo.put("praisetotal", j.getInt("praisetotal"));
						jo.put("praiseUserName",j.getString("praiseUserName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

	        		d.updateFunctionItem(functionName, categoryId, jo);
	        		
	        		listView.showResult();
	        	}
			}
			else if("item_focus".equals(t.getAction()))
			{
				if (j.has("status") && j.getInt("status") == 1)
				{
					// Same lookup as for likes, keyed by the row id sent as param1.
					int itemId = ((Long)t.getParam1()).intValue();
	        		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
	        		JSONObject jo = d.getFunctionItemById(functionName, categoryId, itemId);
	        		if(jo.has("isfocus"))
	        			jo.remove("isfocus");
	        	
	        		try {
						// Only isfocus is replaced.
						jo.put("isfocus",j.getInt("isfocus"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		d.updateFunctionItem(functionName, categoryId, jo);
	        		
	        		listView.showResult();
				}
				
				// Runs for every item_focus result, whatever its status, after any local patch, so
				// the list is fetched again from the data source.
				reloadData(true);
			}
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		
		return super.onCommandFinished(target, task_mainthread);
	}

	/**
	 * Passes every command straight to the superclass unchanged.
	 */
	@Override
	public int preCommand(int commandID, Object p1, Object p2) {
		
		return super.preCommand(commandID, p1, p2);
	}

	/**
	 * Opens the screen described by the query string of a row url. The values of functionName,
	 * catid, contentid and pcatid are taken as raw text, with no decoding; catid is collected but
	 * not used below.
	 */
	void startDetailView(String url) {
		String pcatid = "";
		String catid = "";
		String contentid = "";
		String functionName = "";

		// The url must contain '?' followed by key=value pairs joined by '&'. A url without '?'
		// throws here, and a pair without '=' throws. Keys that are not present stay
		// "".
		String[] url_1 = url.split("\\?");
		String url_2[] = url_1[1].split("&");
		for (int i = 0; i < url_2.length; i++) {
			// With limit -1 a trailing empty value is kept, so "catid=" yields "". A pair with no
			// '=' gives a one-element array, and index 1 is read only when its key is one of the
			// four names, so an unknown bare key is skipped.
			String[] url_3 = url_2[i].split("=", -1);
			if ("functionName".equals(url_3[0])) {
				functionName = url_3[1];
			} else if ("catid".equals(url_3[0])) {
				catid = url_3[1];
			} else if ("contentid".equals(url_3[0])) {
				contentid = url_3[1];
			} else if ("pcatid".equals(url_3[0])) {
				pcatid = url_3[1];
			}

		}
		// pcatid that is missing or not numeric leaves the parent category at 0.
		long pCatId = 0;
		try {
			pCatId = Long.valueOf(pcatid);

		} catch (Exception e) {

		}
		long functionId;

		// A contentid of "0" asks the factory for the id without a content item; any other value
		// asks for it with one.
		if ("0".equals(contentid)) {
			functionId = ColumnViewFactory.functionNameToId(functionName, false);
		} else {
			functionId = ColumnViewFactory.functionNameToId(functionName, true);
		}
		
		// contentid must parse as a long here and below, or Long.valueOf throws
		// NumberFormatException. The stored detail for this function and content is removed before
		// the screen opens.
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		d.deleteFunctionItemDetail(functionName, Long.valueOf(contentid));
		
		// Ids above 10000 go in the second argument with 0 first; ids from 1 to 9999 go in the
		// first argument with 0 second. For example, 10005 calls startFunctionActivity(0, 10005,
		// pCatId, contentId) and 12 calls startFunctionActivity(12, 0, pCatId, contentId). An id
		// of 0, a negative id or exactly 10000 opens nothing.
		if (functionId > 10000 && functionId > 0) {
			((ValvozoBaseActivity) act).startFunctionActivity(0,
					(int) functionId, pCatId, Long.valueOf(contentid));
		} else if (functionId < 10000 && functionId > 0) {
			((ValvozoBaseActivity) act).startFunctionActivity(
					(int) functionId, 0, pCatId, Long.valueOf(contentid));

		}
	}
}
