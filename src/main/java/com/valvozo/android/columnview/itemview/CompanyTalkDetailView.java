/*
 * Shows one post in detail from a JSON object and wires its follow, like, comment and image
 * actions. applyData first attaches click handlers, then fills the views and stores on them, as
 * tags, the ids and states those handlers read back, so the handlers depend on tags set further
 * down in the same call. Follow and like send command 830 to the hosting activity with an action
 * name, comment opens ColumnActivity with a JSON extra, and image taps open a full-screen pager.
 * The animation is loaded once per view and reused by both the follow and like buttons.
 */
package com.valvozo.android.columnview.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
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

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.ZSEmojiTextView;
import com.valvozo.android.view.ZSImageTableView;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ViewPagerActivity;

public class CompanyTalkDetailView extends RelativeLayout {
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	Activity act;
	private Animation animation_rotate;
	long categoryId;
	String functionName;
	public CompanyTalkDetailView(Context context) {
		super(context);
	}
	
	/**
	 * The context must be a ValvozoBaseActivity, because the click handlers cast act to call
	 * doCommand. The image viewer always receives functionName "companyhomedynamic" and category
	 * 0.
	 */
	public CompanyTalkDetailView(Context context, AttributeSet attrs) {
		super(context,attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_compantalk_detail, this);
		
		animation_rotate = AnimationUtils.loadAnimation(act, R.anim.down_like);
		functionName = "companyhomedynamic";
		categoryId = 0;
	}
	
	public void applyData(JSONObject js) {
		CircularImage img_face = (CircularImage)findViewById(R.id.img_face);
		TextView tv_username = (TextView)findViewById(R.id.tv_username);
		TextView tv_datetime = (TextView)findViewById(R.id.tv_datetime);
		ZSEmojiTextView tv_content = (ZSEmojiTextView)findViewById(R.id.tv_content);
		LinearLayout ll_like = (LinearLayout)findViewById(R.id.ll_like);
		LinearLayout ll_comment = (LinearLayout)findViewById(R.id.ll_comment);
		ImageView iv_like = (ImageView)findViewById(R.id.iv_like);
		TextView tv_like = (TextView)findViewById(R.id.tv_like);
		ImageView iv_comment = (ImageView)findViewById(R.id.iv_comment);
		TextView tv_comment = (TextView)findViewById(R.id.tv_comment);
		ImageView view = (ImageView)findViewById(R.id.iv_commenter);
		TextView tv_commenter = (TextView)findViewById(R.id.tv_commenter);
		ImageView iv_addr = (ImageView)findViewById(R.id.iv_addr);
		TextView tv_addr = (TextView)findViewById(R.id.tv_addr);
		ZSImageTableView layout_filelist = (ZSImageTableView)findViewById(R.id.layout_filelist);
		LinearLayout ll_imagetable = (LinearLayout)findViewById(R.id.ll_imagetable);
		TextView tv_imagetable = (TextView)findViewById(R.id.tv_imagetable);
		LinearLayout ll_attention = (LinearLayout)findViewById(R.id.ll_attention);
		ImageView iv_attention = (ImageView)findViewById(R.id.iv_attention);
		TextView tv_attention = (TextView)findViewById(R.id.tv_attention);
		LinearLayout ll_commenter = (LinearLayout)findViewById(R.id.ll_commenter);
		LinearLayout ll_button = (LinearLayout)findViewById(R.id.ll_button);
		ImageView line_jianbian = (ImageView)findViewById(R.id.line_jianbian);
		layout_filelist.setOnClickImage(click);

		// Relies on the layout: the clicked group's first child is the icon and its second the
		// label. It returns early until applyData has stored the event id and state, and it swaps
		// the icon and animates only when the stored state is 0. The request goes out in both
		// states, and the stored state is not changed here.
		ll_attention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				ImageView iv = (ImageView)((ViewGroup)paramView).getChildAt(0);
				TextView tv = (TextView)((ViewGroup)paramView).getChildAt(1);
				if (paramView.getTag() == null || tv.getTag(R.integer.R_id_homepage_ispraise) == null) {
					return;
				}
				long eventId = (Long)paramView.getTag();
				String funcName = (String)iv.getTag();
				int itemId = (Integer)tv.getTag(R.integer.R_id_homepage_id);
				int isfocus = (Integer)tv.getTag(R.integer.R_id_homepage_ispraise);
				
				if (isfocus == 0) {
					iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned)); 
					iv.startAnimation(animation_rotate);
				}
				JSONObject jo = new JSONObject();
				try {
					jo.put("action", "item_focus");
					jo.put("id", itemId);			//Integer
					jo.put("itemid", eventId);			//Long
					jo.put("funcName", funcName);	//String
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((ValvozoBaseActivity)act).doCommand(830, jo, null);
			}
		});
		// Same flow as the follow handler, using isPraise, the like icon and the action
		// item_praise.
		ll_like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView)((ViewGroup)v).getChildAt(0);
				TextView tv = (TextView)((ViewGroup)v).getChildAt(1);
				
				if (v.getTag() == null || tv.getTag(R.integer.R_id_homepage_ispraise) == null) {
					return;
				}
				long eventId = (Long)v.getTag();
				String funcName = (String)iv.getTag();
				int itemId = (Integer)tv.getTag(R.integer.R_id_homepage_id);
				int isPraise = (Integer)tv.getTag(R.integer.R_id_homepage_ispraise);
				
				if (isPraise == 0) {
					iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike)); 
					iv.startAnimation(animation_rotate);
				}
				JSONObject jo = new JSONObject();
				try {
					jo.put("action", "item_praise");
					jo.put("id", itemId);			//Integer
					jo.put("itemid", eventId);			//Long
					jo.put("funcName", funcName);	//String
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				((ValvozoBaseActivity)act).doCommand(830, jo, null);
			}
		});
		// Passes the stored event id and function name inside a json_object extra with function
		// 1421 and category 0. If the tags are missing, the exception is only printed and
		// ColumnActivity still starts, then without that extra.
		ll_comment.setOnClickListener(new OnClickListener() {
			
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
					i.putExtra("json_object", jt.toString());
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		try {
			List<String> imageList = new ArrayList<String>();

			ll_button.setVisibility(View.VISIBLE);
			line_jianbian.setVisibility(View.VISIBLE);

			//image
			if (js.has("dynamiccategory") && js.getLong("dynamiccategory") == 1) {
				CircularImage.loadImage(img_face, null, null, R.drawable.img_worktalk);
			}
			else {
				CircularImage.loadImageUrl(img_face, ValvozoAppUtil.faceSubnailUrl(js.getLong("userID")), R.drawable.defaultface);
			}
			String title = "";
			if (js.has("title")) {
				title = js.getString("title");
			}
			// A missing, empty or literal "null" title falls back to userName.
			if ("null".equals(title) || title.length() == 0) {
				title = js.getString("userName");
			}
			tv_username.setText(title);
			//latesttime
			String today = sf.format(new Date());
			String dateStr = sf.format(new Date(js.getLong("submitTime") * 1000L));
			StringBuffer sb = new StringBuffer();
			// The pieces are joined with full-width commas: the user name (category 1 only), then
			// HH:mm for today or MM-dd HH:mm otherwise, then a sent-to label with lookname when
			// that is present, non-empty and not "null".
			if (js.has("dynamiccategory") && js.getLong("dynamiccategory") == 1 && js.has("userName")) {
				sb.append(js.getString("userName")+"，");
			}
			if (today.substring(0, 10).equals(dateStr.substring(0, 10))) {
				sb.append(dateStr.substring(11, dateStr.length()));
			} else {
				sb.append(dateStr.substring(5, dateStr.length()));
			}
			if ( js.has("lookname") && !"null".equals(js.getString("lookname")) && js.getString("lookname").length() > 0 ) {
				sb.append("，发送至：" + js.getString("lookname"));
			}
			tv_datetime.setText(sb.toString());
			tv_content.setText(js.getString("content"));
			// From here on, eventID, func, id, isfocus and isPraise are required. A missing one
			// throws and skips every later step, including the image grid, and leaves the click
			// handlers without their tags.
			ll_attention.setTag(js.getLong("eventID"));
			iv_attention.setTag(js.getString("func"));
			tv_attention.setTag(R.integer.R_id_homepage_id, js.getInt("id"));
			tv_attention.setTag(R.integer.R_id_homepage_ispraise, js.getInt("isfocus"));
			ll_like.setTag(js.getLong("eventID"));
			iv_like.setTag(js.getString("func"));
			tv_like.setTag(R.integer.R_id_homepage_id, js.getInt("id"));
			tv_like.setTag(R.integer.R_id_homepage_ispraise, js.getInt("isPraise"));
			ll_comment.setTag(R.integer.R_id_homepage_comment_itemid, js.getLong("eventID"));
			ll_comment.setTag(R.integer.R_id_homepage_comment_funcname, js.getString("func"));
			if (js.has("isfocus") && js.getInt("isfocus") > 0) {
				iv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned)); 
				tv_attention.setTextColor(getResources().getColor(R.color.fonts_blue));
			}
			else {
				iv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attention)); 
				tv_attention.setTextColor(getResources().getColor(R.color.fonts_grey));
			}
			if (js.getInt("isPraise") > 0) {
				iv_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike)); 
				tv_like.setTextColor(getResources().getColor(R.color.fonts_blue));
			}
			else {
				iv_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_like)); 
				tv_like.setTextColor(getResources().getColor(R.color.fonts_grey));
			}
			if (js.has("iscomment") && js.getInt("iscomment") > 0) {
				iv_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_commented)); 
				tv_comment.setTextColor(getResources().getColor(R.color.fonts_blue));
			}
			else {
				iv_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_comment)); 
				tv_comment.setTextColor(getResources().getColor(R.color.fonts_grey));
			}
			// The totals are compared as strings, so only the exact text "0" counts as zero. In
			// that case the label shows no number and the praiser row is hidden.
			if ("0".equals(js.getString("praisetotal"))) {
				tv_like.setText("赞" + "  ");
				ll_commenter.setVisibility(View.GONE);
			} else {
				tv_like.setText("赞" + " " + js.getString("praisetotal"));
				ll_commenter.setVisibility(View.VISIBLE);
				tv_commenter.setText(js.getString("praiseUserName").substring(0, js.getString("praiseUserName").length()));
			}
			if ("0".equals(js.getString("commenttotal"))) {
				tv_comment.setText("评论" + "  ");
			} else {
				tv_comment.setText("评论" + " " + js.getString("commenttotal"));
			}
			// The address row is shown only for a present, non-empty value other than "null".
			if (js.has("address") && !"null".equals(js.getString("address")) && js.getString("address").length() > 0) {
				iv_addr.setVisibility(View.VISIBLE);
				tv_addr.setVisibility(View.VISIBLE);
				tv_addr.setText(js.getString("address"));
			}
			else {
				iv_addr.setVisibility(View.GONE);
				tv_addr.setVisibility(View.GONE);
			}

			//图片
			layout_filelist.setColumnCount(3);
			// Clearing keeps images from an earlier call out of the grid.
			if (layout_filelist.getChildCount() > 0) {
				layout_filelist.clear();
			}
			// At most nine ids are kept. The count label shows only when all nine slots fill, that
			// is with nine or more ids, and it gives the full count: 12 ids show 9 cells labelled
			// 12, while 8 ids show 8 cells and no label.
			if (js.getInt("imageTotal") > 0 && js.getString("imageID").length() > 0) {
				String urlStr = js.getString("imageID");
				String[] urlArr = urlStr.split(",");
				for (int i=0;i<urlArr.length && i<=8;i++) {
					imageList.add(urlArr[i]);
				}
				ll_imagetable.setVisibility(View.VISIBLE);
				if (imageList.size() > 8) {
					tv_imagetable.setVisibility(View.VISIBLE);
					tv_imagetable.setText("共 " + urlArr.length + " 张图片");
				}
				else {
					tv_imagetable.setVisibility(View.GONE);
				}

				WindowManager wm = act.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				float scale = act.getResources().getDisplayMetrics().density;
				// Each cell side is a third of the screen width less 16dp in pixels: at 1080 px
				// and density 3, (1080 - 48.5) / 3 truncates to 343.
				float marginPx = 16 * scale + 0.5f;
				layout_filelist.enableBrowse();
				layout_filelist.setImageWidth("", (int)((width - marginPx)/3));
				layout_filelist.setImageHeight("", (int)((width - marginPx)/3));
				for(String imgFile : imageList) {
					// Cells carry the post id, not the event id, as itemid, and the image click
					// handler forwards it.
					layout_filelist.addImage(new JSONObject().put("image",imgFile).put("itemid", js.getLong("id")));
				}
			} else {
				ll_imagetable.setVisibility(View.GONE);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Starts ViewPagerActivity on the tapped image with the category and function name fields set
	 * in the constructor. Both category and itemid go in as long extras. Any failure, such as a
	 * tag that is not a JSONObject, is swallowed, so the tap then does nothing.
	 */
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				SmartImageView view = (SmartImageView)v;
				JSONObject jo = (JSONObject)v.getTag();
				String ff = jo.getString("image");
				long id = Long.valueOf(jo.getLong("itemid"));
				Intent itent = new Intent();
				itent.putExtra("category", categoryId);
				itent.putExtra("functionName", functionName);
				itent.putExtra("cur_image", ff);
				itent.putExtra("itemid", id);
				itent.setClass(act,  ViewPagerActivity.class);
				act.startActivity(itent);
			} catch (Exception ex){}
		}
	};
}
