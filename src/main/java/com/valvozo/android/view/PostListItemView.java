/*
 * A forum post list item. applyData fills the author and time line, the title, the short text, the
 * post images and an optional reply block from a post JSON object.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PostListItemView extends RelativeLayout {
    Activity act;
    
	ZSImageTableView imageTable;
	SmartImageView userFace;
	TextView titleView;
	TextView timeView;
	TextView itemText;
	TextView replyText;
	ZSImageTableView replyImageTable;
	TextView replyTime;
    
	public PostListItemView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and caches the child views that applyData fills.
	 */
	public PostListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.listitem_boardforum_item, this);
		userFace = (SmartImageView) v.findViewById(R.id.userfaceView);
		titleView = (TextView) v.findViewById(R.id.itemTitle);
		timeView = (TextView) v.findViewById(R.id.itemTime);
		imageTable = (ZSImageTableView) v.findViewById(R.id.itemImageArray);
		itemText = (TextView) v.findViewById(R.id.itemText);
		replyText = (TextView) v.findViewById(R.id.replyText);
		replyImageTable = (ZSImageTableView) v.findViewById(R.id.replyImageArray);
		replyTime = (TextView) v.findViewById(R.id.replyTime);
	}
    
    public void applyData(JSONObject js) {
    	// A missing required key, such as createtime, username, count, title or shortcontent,
    	// throws and stops filling at that point. Later views then keep values from an earlier
    	// bind.
    	try {
    		// createtime is taken as milliseconds since the epoch, as java.util.Date expects.
    		Date dt = new Date(js.getLong("createtime"));
    		SimpleDateFormat ff = new SimpleDateFormat("yy年MM月dd HH:mm");
    		// Without "userface", the face view keeps whatever image it had before.
    		if (js.has("userface"))
    			userFace.setImageUrl(js.getString("userface"), R.drawable.defaultface);
    		StringBuilder sb = new StringBuilder();
    		// Builds one line: username, two spaces, the formatted time, then the reply label and
    		// the count.
    		sb.append(js.getString("username"))
    		.append("  ").append(ff.format(dt))
    		.append("   回复：").append(js.getString("count"));
    		timeView.setText(sb.toString());
    	    titleView.setText(js.getString("title"));
    	    String ss = js.getString("shortcontent");
    	    if (ss.length() > 0) {
    	    	itemText.setVisibility(View.VISIBLE);
    	    	itemText.setText(js.getString("shortcontent"));
    	    } else 
    	    	itemText.setVisibility(View.GONE);
    	    // The image table is hidden first and touched again only when the post has an image
    	    // list.
    	    imageTable.setVisibility(View.GONE);
    	    if (js.has("imagelist"))
    	    	imageTable.setImageFromJSONArray(js.getJSONArray("imagelist"));
    	    
    	    View rv = this.findViewById(R.id.replyLayout);
    	    rv.setVisibility(View.GONE);
    	    // The reply block is shown only when "follow" exists. Its text line is hidden when the
    	    // text is missing or empty.
    	    if (js.has("follow")) {
    	    	rv.setVisibility(View.VISIBLE);
       	    	JSONObject follow = js.getJSONObject("follow");
       	    	if (follow.has("text") && follow.getString("text").length() > 0) {
       	    		replyText.setVisibility(View.VISIBLE);
       	    		replyText.setText(follow.getString("text"));
       	    	} else
       	    		replyText.setVisibility(View.GONE);
       	    	replyImageTable.setVisibility(View.GONE);
       	    	if (follow.has("imagelist"))
       	    		replyImageTable.setImageFromJSONArray(follow.getJSONArray("imagelist"));
       	    	Date dt1 = new Date(follow.getLong("createtime"));	    		
           		// The StringBuilder is cleared and reused for the reply's username and time line.
           		sb.setLength(0);
           		sb.append(follow.getString("username"))
           		.append("    ").append(ff.format(dt1));
			    replyTime.setText(sb.toString());
       	    } else 
    	    	rv.setVisibility(View.GONE);
    	} catch (Exception e) {
    	}
    }
}
