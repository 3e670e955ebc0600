/*
 * Builds a settings screen from a layout, with a title bar that shows only its left button. Three
 * toggle images each switch between on and off drawables and flip a boolean field of this view.
 * The other rows open a share dialog, open ColumnActivity with a small JSON request (function 1415
 * or 1424), open an about page by URL, or send command 200 to the hosting activity. The
 * IColumnView callbacks do no work and return 0.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_SettingsView extends RelativeLayout implements IColumnView {

	TitleBar tb;
	Activity act;
	/**
	 * A true value here means the feature is off. Push messages and voice start out on, and
	 * vibrate starts out off.
	 */
	boolean isOff_pushmessage = false;//是否接收推送消息
	boolean isOff_voice = false;//是否语音
	boolean isOff_vibrate = true;//是否震动
	public CV_SettingsView(Context context) {
		super(context);
	}
	
	public CV_SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity; any other context makes this cast throw.
		act = (Activity) context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.columnview_settings, this);
		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);
		tb.title().setText("系统设置");
		findViewById(R.id.img_pushmessage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the state: from false it shows set_off and stores true, and the
				// next tap restores set_on and false.
				if(isOff_pushmessage) {
					findViewById(R.id.img_pushmessage).setBackgroundResource(R.drawable.set_on);
					isOff_pushmessage = false;
				}
				else {
					findViewById(R.id.img_pushmessage).setBackgroundResource(R.drawable.set_off);
					isOff_pushmessage = true;
				}
			}
		});
		
		findViewById(R.id.img_voice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOff_voice) {
					findViewById(R.id.img_voice).setBackgroundResource(R.drawable.set_on);
					isOff_voice = false;
				}
				else {
					findViewById(R.id.img_voice).setBackgroundResource(R.drawable.set_off);
					isOff_voice = true;
				}
			}
		});
		findViewById(R.id.img_vibrate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOff_vibrate) {
					findViewById(R.id.img_vibrate).setBackgroundResource(R.drawable.set_on);
					isOff_vibrate = false;
				}
				else {
					findViewById(R.id.img_vibrate).setBackgroundResource(R.drawable.set_off);
					isOff_vibrate = true;
				}
			}
		});
		
		findViewById(R.id.rl_share).setOnClickListener
		(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the share sheet without silent mode, without a fixed platform and
						// without screen capture.
						showShare(false, null, false);
					}
				}
		);
		
		findViewById(R.id.rl_feedback).setOnClickListener
		(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
				
						
						Intent i = new Intent();
						// Builds {"function":1415,"category":0}, which is passed as the
						// "json_object" string extra. If building fails, the exception is ignored
						// and whatever was written still goes out.
						JSONStringer js = new JSONStringer();
						try {
							js.object();
							js.key("function").value(1415);
							js.key("category").value(0).endObject();
						} catch (JSONException e) {
						}
						i.putExtra("json_object", js.toString());
						i.setClass(act, ColumnActivity.class);
						act.startActivity(i);
						// Gives the new screen a right-to-left slide transition.
						act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);			
					}
				}
		);	
		
		findViewById(R.id.rl_aboutus).setOnClickListener
		(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("http://plugin.example:8898/app/about.do?cid=18835&model=Android%20V%202.0.1");
						Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
						// Hands the URL to any app that handles ACTION_VIEW; if no app does,
						// startActivity throws ActivityNotFoundException.
						act.startActivity(intent);
					}
				}
		);	
		
		
		// The context must be a ValvozoBaseActivity, or the cast throws when this row is tapped.
		findViewById(R.id.rl_update).setOnClickListener
		(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						((ValvozoBaseActivity)act).doCommand(200, new Boolean(true) , new Boolean(true));
					}
				}
		);
		
		findViewById(R.id.rl_qrcode).setOnClickListener
		(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						JSONStringer js = new JSONStringer();
						try {
							js.object();
							// Same request as the feedback row, but with function code 1424.
							js.key("function").value(1424);
							js.key("category").value(0).endObject();
						} catch (JSONException e) {
						}
						i.putExtra("json_object", js.toString());
						i.setClass(act, ColumnActivity.class);
						act.startActivity(i);
						act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
		);	
	}

	@Override
	public void setParams(JSONObject js) {

		
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {

		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor comm,ValvozoCompanyTask task) {

		return 0;
	}
	
    /**
     * Fills the share dialog with a fixed title, text, links and image. The platform is set only
     * when non-null, and the one caller here passes null.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle("移动办公-OK啦！");
		oks.setTitleUrl("http://share.example/companyupdate/installclient.jsp?cid=18835");
		oks.setText("更加简单高效的办公方式，更加开放有效的沟通协作，一起“OK啦”<http://share.example/companyupdate/installclient.jsp?cid=18835>");
		oks.setImageUrl("http://share.example/downloadFile.jsp?fid=23366");
		oks.setUrl("http://share.example/companyupdate/installclient.jsp?cid=18835");
		oks.setComment("我们公司同事都很喜欢用的移动管理系统，效率提升不是一点点噢。");
		oks.setSite("OK啦");
		oks.setSiteUrl("http://share.example/companyupdate/installclient.jsp?cid=18835");
		oks.setVenueName("OK啦");
		oks.setVenueDescription("更加简单高效的办公方式，更加开放有效的沟通协作，一起“OK啦”<http://share.example/companyupdate/installclient.jsp?cid=18835>");

		oks.setSilent(silent);

		oks.setShareFromQQAuthSupport(false);

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		
		//指定分享平台
		if (platform != null) {
		
			oks.setPlatform(platform);
		}

		// Uses dialog mode and turns off single sign-on during authorization before showing the
		// dialog over the activity.
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(act);
	}

}
