/*
 * Renders one comment row from a JSON object: the two-argument constructor inflates the row layout
 * and keeps the Activity, then applyData fills avatar, name, a short timestamp, optional text and
 * an optional grid of up to ten images. Tapping a grid image runs the shared click listener, which
 * opens a full-screen image pager.
 */
package com.valvozo.android.columnview.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONObject;

import uk.co.senab.photoview.ViewPagerActivity;

public class CompanyCommentItemView extends RelativeLayout {
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	Activity act;
	public CompanyCommentItemView(Context context) {
		super(context);
	}
	
	/**
	 * The context must be an Activity or the cast throws; act is later needed for the screen width
	 * and to start the image viewer.
	 */
	public CompanyCommentItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_compantalk_item, this);
	}
	
	public void applyData(JSONObject js) {
		CircularImage img_face = (CircularImage)findViewById(R.id.img_face);
		TextView tv_username = (TextView)findViewById(R.id.tv_username);
		TextView tv_datetime = (TextView)findViewById(R.id.tv_datetime);
		ZSEmojiTextView tv_content = (ZSEmojiTextView)findViewById(R.id.tv_content);
		ZSImageTableView layout_filelist = (ZSImageTableView)findViewById(R.id.layout_filelist);
		TextView tv_imgcount = (TextView)findViewById(R.id.tv_imgcount);
		layout_filelist.setOnClickImage(click);
		try {
			//image
			CircularImage.loadImageUrl(img_face, ValvozoAppUtil.faceSubnailUrl(js.getLong("commentUserID")), R.drawable.defaultface);
			tv_username.setText(js.getString("commentName"));
			
			//latesttime
			String today = sf.format(new Date());
			// commentTime is in seconds, hence the scaling to milliseconds. The fixed-width
			// pattern lets the result be cut by position: a comment from today shows from
			// character 11 (HH:mm), an older one from character 5 (MM-dd HH:mm).
			String dateStr = sf.format(new Date(js.getLong("commentTime") * 1000L));
			if (today.substring(0, 10).equals(dateStr.substring(0, 10))) {
				tv_datetime.setText(dateStr.substring(11, dateStr.length()));
			} else {
				tv_datetime.setText(dateStr.substring(5, dateStr.length()));
			}
			
			// The literal text "null" counts as empty and hides the content view.
			if( js.getString("commentContent").length() > 0 && !"null".equals(js.getString("commentContent")) ){
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(js.getString("commentContent"));
			} else {
				tv_content.setVisibility(View.GONE);
			}
			
			List<String> imageList = new ArrayList<String>();
			
			layout_filelist.clear();
			if (js.getString("commentImageID").length() > 0) {
				String urlStr = js.getString("commentImageID");
				String[] urlArr = urlStr.split(",");
				// The count label needs three or more ids and shows the full count, while the loop
				// keeps at most ten: 12 ids give 10 cells labelled 12.
				if (urlArr.length > 2) {
					tv_imgcount.setVisibility(View.VISIBLE);
					tv_imgcount.setText("共" + urlArr.length + "张图片");
				} else {
					tv_imgcount.setVisibility(View.GONE);
				}
				for (int i=0;i<urlArr.length && i<=9;i++) {
					imageList.add(urlArr[i]);
				}
			}
			if (js.getString("commentImageID").length() > 0) {
				WindowManager wm = act.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				float scale = act.getResources().getDisplayMetrics().density;
				// Each cell side is a third of the screen width less 60dp in pixels: at 1080 px
				// and density 3, (1080 - 180.5) / 3 truncates to 299.
				float marginPx = 60 * scale + 0.5f;
				layout_filelist.setVisibility(View.VISIBLE);
				layout_filelist.enableBrowse();
				layout_filelist.setImageWidth("", (int)((width - marginPx)/3));
				layout_filelist.setImageHeight("", (int)((width - marginPx)/3));
				for(String imgFile : imageList) {
					layout_filelist.addImage(new JSONObject().put("image",imgFile).put("itemid", js.getString("commentImageID")));
				}
			} else {
				layout_filelist.setVisibility(View.GONE);
			}
		} catch (Exception ex){
			Log.w("CompanyCommentItemView", "applyData failed", ex);
		}
	}
	
	/**
	 * Expects the tapped view's tag to be a JSONObject with image and itemid keys, as given to
	 * addImage, where itemid is the whole comma-separated id string. Any failure is swallowed, so
	 * the tap then does nothing.
	 */
	OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				SmartImageView view = (SmartImageView)v;
				JSONObject jo = (JSONObject)v.getTag();
				String ff = jo.getString("image");
				String id = jo.getString("itemid");
				Intent itent = new Intent();
				itent.putExtra("category", 0);
				itent.putExtra("functionName", "companytalk");
				itent.putExtra("cur_image", ff);
				itent.putExtra("commentImageID", id);
				itent.setClass(act,  ViewPagerActivity.class);
				act.startActivity(itent);
			} catch (Exception ex){}
		}
	};
}
