/*
 * A column view that plays the video named in its parameters, with media controls and a progress
 * dialog until the player is ready. setParams sets the URI, starts playback and shows the dialog.
 * The prepared listener dismisses the dialog, and the dialog's cancel button finishes the
 * activity. The command hooks only return 0.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;

import org.json.JSONObject;

public class NewsVideoView extends LinearLayout implements IColumnView{
    Activity act;
    VideoView vv;
	public NewsVideoView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor creates the dialog, inflates the layout and sets up the video view,
	 * and setParams needs all of them.
	 */
	public NewsVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		dialog = new ProgressDialog(act);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.newsvideoview, this);

	
		tb = (TitleBar) this.findViewById(R.id.titleBar);
		tb.title.setText("播放器");
		tb.right().setVisibility(View.GONE);	
		
    	vv = (VideoView)findViewById(R.id.news_videoview);    
       
		// The controller and the VideoView are bound to each other so the controller's buttons
		// drive playback.
		MediaController mController = new MediaController(act);  
		mController.setMediaPlayer(vv);  
        vv.setMediaController(mController);  
        vv.setOnPreparedListener(new NewsVideoPrepared());
	}

	@Override
	public void setParams(JSONObject js) {
		
		try {
			// Nothing happens unless "video" is a non-empty string. Any exception thrown while
			// parsing or starting is swallowed.
			if (js.has("video") && js.getString("video").length() > 0) {
				Uri uri = Uri.parse(js.getString("video"));
				vv.setVideoURI(uri);
				vv.start();
				dialog.setTitle("请稍后");
				dialog.setMessage("正在加载视频...");
				// The negative button finishes the whole activity rather than only closing the
				// dialog.
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
					}});
				dialog.show();
				
			}
		} catch (Exception e) {
		}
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

	TitleBar tb;
	ProgressDialog dialog;
	@Override
	public int onCommandFinished(ICommandReactor ic,
			ValvozoCompanyTask task) {
		return 0;
	}
    class NewsVideoPrepared implements MediaPlayer.OnPreparedListener{
		int currentPosition;
		int duration;
    	@Override
    	public void onPrepared(MediaPlayer mp) {
			// dismiss detaches the window; the same dialog can be shown again by a later setParams call.
			dialog.dismiss();
    	} 

    }
}
