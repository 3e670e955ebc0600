/*
 * Renders one chat message, supplied as JSON, as a list row in one of three layouts: the user's
 * own message, a system message, or another user's message. applyData picks the layout and derives
 * the send status from "read_status" and the message age. It stores the voice URL, the item and
 * the image list in fields that the click handlers read later. A voice click downloads the clip on
 * a background thread, then plays it on the UI thread and marks it read. A long press opens a
 * dialog that offers copy, resend or cancel.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyChatToTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.utils.ImageLoader;
import com.valvozo.android.utils.ZSEmojiParser;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ViewPagerActivity;

public class ChatListItemView extends RelativeLayout {

	/**
	 * Static, so the first instance built with attributes creates it and every later row shares
	 * it.
	 */
	static ImageLoader imageLoader = null;
	LinearLayout imageTable;
	/**
	 * Set by applyData only when "voicefile" holds more than one character; while it is null,
	 * clicks on the play buttons do nothing.
	 */
	String voiceFile = null;
	JSONObject chatItemContent = new JSONObject();
	/**
	 * Created on first use and then reused; applyData clears it on every bind, so a recycled row
	 * does not show the previous message's images.
	 */
	List<String> imageList = null;
	/**
	 * Shared by all rows and guarded by the class lock, so only the most recently downloaded clip
	 * stays on disk; each new download deletes the one before it.
	 */
	private static File lastVoiceFile = null;
	
	/**
	 * Attached to both the own and the other play buttons, so one handler serves whichever layout
	 * is visible.
	 */
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (voiceFile != null) {
				// The URL and item are copied before the thread starts, so a later applyData that
				// re-binds this row cannot change which clip plays or which item is marked read.
				final String url = voiceFile;
				final JSONObject item = chatItemContent;
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							URL urls = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) urls
									.openConnection();
							int responseCode = conn.getResponseCode();
							// Only HTTP 200 writes a file; other codes end the thread silently,
							// and exceptions outside the inner try are swallowed.
							if (responseCode == 200) {
								InputStream in = conn.getInputStream();
								FileOutputStream os = null;
								try {

									File voiceTempFile = File.createTempFile(
											"zhisoutemp", ".mp3");
									synchronized (ChatListItemView.class) {
										if (lastVoiceFile != null)
											lastVoiceFile.delete();
										lastVoiceFile = voiceTempFile;
									}

									os = new FileOutputStream(
											voiceTempFile);

									byte[] data = new byte[1024];
									int cc = 0;
									// Copies in 1024-byte chunks until read returns -1, so an
									// empty response still produces an empty temp file.
									while ((cc = in.read(data)) > -1) {
										os.write(data, 0, cc);
									}
									// The streams are closed before playback so the file is
									// complete on disk; the finally block closes them again
									// without harm.
									in.close();
									os.close();
									playFile(voiceTempFile.getAbsolutePath(),item);

								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									try {
										in.close();
										if (os != null)
											os.close();
									} catch (IOException e) {
									}
									conn.disconnect();
								}
							}
						} catch (Exception e) {

						}
					}
				});
				t.start();

			}
		}
	};

	Activity act;
	private String boardType = "";

	public ChatListItemView(Context context) {
		super(context);
	}

	public ChatListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity, and later casts also require it to be a ColumnActivity
		// and a ValvozoBaseActivity.
		act = (Activity) context;
		if (imageLoader == null)
			imageLoader = new ImageLoader(act);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.listitem_chatitem, this);
		Button btn = v.findViewById(R.id.my_chat_playVoice);
		btn.setOnClickListener(click);
		Button btn1 = v.findViewById(R.id.other_chat_playVoice);
		btn1.setOnClickListener(click);
		// Looks up the "mychatlist" function entry for the activity's category; if it is missing
		// or has no "boardtype", boardType stays empty, and the avatar click handler is attached.
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		JSONObject chatInfo = d.getFunctionItemById("mychatlist", 0,
				(int) ((ColumnActivity) act).getCategoryId());
		if (chatInfo != null) {
			try {
				if (chatInfo.has("boardtype"))
					boardType = chatInfo.getString("boardtype");
			} catch (Exception e) {
			}
		}

	}
	/**
	 * Posted to the UI thread because it touches the activity and views. "readstatus" marks an
	 * unread voice clip and is a separate key from the send-status key "read_status". Removing it
	 * and saving the item under "chatlist" makes later binds show the clip as heard. The unread
	 * dot is hidden only if this row still holds the same object, compared by reference.
	 */
	void playFile(final String f,final JSONObject js) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				((ValvozoBaseActivity) act).playMp3(f);
				//语音消息已读
				if(js.has("readstatus")){
					js.remove("readstatus");
					DT_ValvozoDataUtil dt = new DT_ValvozoDataUtil(act);
					long categoryId = ((ColumnActivity) act).getCategoryId();
					dt.updateFunctionItem("chatlist", categoryId,js);
					if (js == chatItemContent)
						findViewById(R.id.iv_other_chat_playVoice).setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void applyData(JSONObject jo) {
		// A final alias captured by the long-click listeners, so each dialog acts on the item
		// bound when the listener was set.
		final JSONObject jb = jo;
		voiceFile = null;
		chatItemContent = null;
		chatItemContent = jo;
		if(imageList != null){
			imageList.clear();
		}
		
		try {
			// isMine is true only when login info exists, its userid is above 0, and it equals the
			// message's userid; without login info every message is treated as someone else's.
			boolean isMine = false;
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			JSONObject js = d.getLoginInfo();
			if (js != null) {
				long userId = js.getLong("userid");
				if (userId > 0) {
					long otherId = jo.getLong("userid");
					if (otherId == userId) {
						isMine = true;
					}
				}
			}
			StringBuilder sb = new StringBuilder();
			// The pattern is month/day hour:minute in the default time zone. For another user the
			// caption reads "nickname , " followed by the time; for your own message it is just
			// the time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
			String nexttime = dateFormat
					.format(new Date(jo.getLong("createtime")));
			TextView system_chat_time = (TextView) findViewById(R.id.system_chat_time);
			system_chat_time.setVisibility(View.GONE);
			// 发送对象信息
			if (!isMine) {
				sb.append(jo.getString("nickname"));
				sb.append(" , ");
			}
			sb.append(nexttime);
			String captionString = sb.toString();
			int textColor = R.color.lighttextgrey;
			// Resets the progress bar, the failure marker and the long-press listener on every
			// bind, because recycled rows would otherwise keep the previous message's state.
			findViewById(R.id.sendingProgressBar).setVisibility(View.INVISIBLE);
			findViewById(R.id.sendFailedView).setVisibility(View.GONE);
			findViewById(R.id.my_chat_playVoice).setOnLongClickListener(null);
			// A status of 0 that is older than 60,000 ms is treated as failed (-1). For example, a
			// message created 90 s ago gives 90000 > 60000, so it is failed; at exactly 60 s it
			// stays pending.
			if (jo.has("read_status")) {
				int status = jo.getInt("read_status");
				if (status == 0 && jo.has("createtime")) {
					long st = jo.getLong("createtime");
					long ct = new Date().getTime();
					if (ct - st > 60 * 1000) {
						status = -1;
					}
				}

				// Failure turns the caption red and replaces its text, shows the failure marker,
				// and lets a long press on the own play button open the dialog in voice mode.
				if (status == -1) {
					textColor = R.color.red;
					captionString = "发送失败";
					findViewById(R.id.sendFailedView).setVisibility(
							View.VISIBLE);
					//如果发送失败的是语音消息
					Button my_btn = (Button) findViewById(R.id.my_chat_playVoice);
					my_btn.setLongClickable(true);
					my_btn.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							String str = "语音消息";
							getLongClickDialogView(str, jb, 0, "voicefile");
							return true;
						}
					});
				} else if (status == 0) {
					// Pending status shows a green caption and the progress bar.
					textColor = R.color.green;
					captionString = "发送中";
					findViewById(R.id.sendingProgressBar).setVisibility(
							View.VISIBLE);

				}

			}
			if (jo.has("voicefile") && jo.getString("voicefile").length() > 1) {
				voiceFile = jo.getString("voicefile");
			}
			//取图片list
			if(jo.has("imagelist")){
				if(imageList == null){
					imageList = new ArrayList<String>();
				}
				JSONArray jl = jo.getJSONArray("imagelist");
				for(int i = 0;i < jl.length(); i ++){
					Object o = jl.get(i);
					if(o instanceof String){
						imageList.add((String) o);
					}else{
						imageList.add(((JSONObject) o).getString("image")+"&sz=1");
					}
				}
			}

			if (isMine) {

				findViewById(R.id.system_chat_view).setVisibility(View.GONE);

				CircularImage iv = (CircularImage) findViewById(R.id.my_header_view);
				iv.setImageUrl(ValvozoAppUtil.faceSubnailUrl(jo
						.getLong("userid")));

				findViewById(R.id.other_chat_image_table).setVisibility(
						View.GONE);
				imageTable = (LinearLayout) findViewById(R.id.my_chat_image_table);
				findViewById(R.id.other_chat_view).setVisibility(View.GONE);
				findViewById(R.id.my_chat_view).setVisibility(View.VISIBLE);
				final ZSEmojiTextView tv_text = (ZSEmojiTextView) findViewById(R.id.my_chat_text);
				
				tv_text.setLongClickable(true);
				tv_text.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String str = tv_text.getText().toString();
						// Passing 1 marks the message as the user's own, so the dialog offers
						// resend when the message has failed.
						getLongClickDialogView(str,jb,1,"");
						return true;
					}
				});
				
				if (jo.has("title") && jo.getString("title") != null
						&& jo.getString("title").length() > 0) {
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setText(jo.getString("title"));
				} else {
					tv_text.setVisibility(View.GONE);
				}
				//语音
				if(voiceFile == null){
					findViewById(R.id.ll_my_chat_playVoice).setVisibility(View.GONE);
				}else{
					//语音时间
					findViewById(R.id.ll_my_chat_playVoice).setVisibility(View.VISIBLE);
					TextView tv_my_chat_playVoice = (TextView) findViewById(R.id.tv_my_chat_playVoice);
					if(jo.has("voicetime")){
						String voicetime = jo.getString("voicetime");
						if(voicetime.length()>0){
							// "voicetime" is in milliseconds and is divided using integers, so
							// "4500" shows as 4. A non-numeric value throws, and the outer catch
							// then skips the rest of the bind.
							int voice_time = Integer.valueOf(voicetime)/1000;
							tv_my_chat_playVoice.setText(String.valueOf(voice_time) + "”");
						}else{
							tv_my_chat_playVoice.setText("");
						}
					}else{
						tv_my_chat_playVoice.setText("");
					}
				}
				final TextView tv = (TextView) findViewById(R.id.my_chat_caption);
				tv.setText(captionString);
				tv.setTextColor(getResources().getColor(textColor));
				
				
				
			} else if (jo.getLong("userid") == 1) {
				// 系统消息，不显示图，
				findViewById(R.id.my_chat_view).setVisibility(View.GONE);
				// Messages with userid 1 take the system layout, which shows only the text.
				// imageTable is not reassigned here, so the image step below uses whatever an
				// earlier bind left in it.
				findViewById(R.id.system_chat_view).setVisibility(View.VISIBLE);
				findViewById(R.id.other_chat_view).setVisibility(View.GONE);
				TextView tv = (TextView) findViewById(R.id.system_chat_text);
				if (jo.has("title") && jo.getString("title") != null
						&& jo.getString("title").length() > 0) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(jo.getString("title"));
				} else {
					tv.setVisibility(View.GONE);
				}

			} else {

				findViewById(R.id.system_chat_view).setVisibility(View.GONE);
				// img
				CircularImage iv = (CircularImage) findViewById(R.id.other_header_view);
				// The avatar opens a direct chat only when the board type is not
				// "USER_CONVERSATION".
				if(!boardType.equals("USER_CONVERSATION")){
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
							Long cid = ((ValvozoBaseActivity) act).getCompanyId();
							ValvozoCompanyChatToTask t = new ValvozoCompanyChatToTask(
									((ValvozoCompanyBase) act));
							t.setAction("chatto");
							t.setCompanyId(cid);
							t.setTicket(d.checkTicket());
							// The user id is read from the tag when the avatar is clicked, so it
							// reflects the current bind and not the one that attached the
							// listener.
							Long uid = (Long) arg0.getTag();
							if (uid != null && uid > 0)
								t.setUserId(uid);
							t.execute(0);
						}
					});
				}
				iv.setImageUrl(ValvozoAppUtil.faceSubnailUrl(jo
						.getLong("userid")));
				iv.setTag(Long.valueOf(jo.getLong("userid")));
				findViewById(R.id.my_chat_image_table).setVisibility(View.GONE);
				imageTable = (LinearLayout) findViewById(R.id.other_chat_image_table);
				findViewById(R.id.other_chat_view).setVisibility(View.VISIBLE);
				findViewById(R.id.my_chat_view).setVisibility(View.GONE);

				final ZSEmojiTextView tv_text = (ZSEmojiTextView) findViewById(R.id.other_chat_text);
				
				tv_text.setLongClickable(true);
				tv_text.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String str = tv_text.getText().toString();
						getLongClickDialogView(str,jb,0,"");
						return true;
					}
				});
				
				if (jo.has("title") && jo.getString("title") != null
						&& jo.getString("title").length() > 0) {
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setText(jo.getString("title"));
				} else {
					tv_text.setVisibility(View.GONE);
				}
				if(voiceFile == null){
					findViewById(R.id.ll_other_chat_playVoice).setVisibility(View.GONE);
				}else{
					//语音时间
					findViewById(R.id.ll_other_chat_playVoice).setVisibility(View.VISIBLE);
					TextView tv_other_chat_playVoice = (TextView) findViewById(R.id.tv_other_chat_playVoice);
					if(jo.has("voicetime") && jo.getString("voicetime").length()>0){
						int voice_time = Integer.valueOf(jo.getString("voicetime"))/1000;
						tv_other_chat_playVoice.setText(String.valueOf(voice_time) + "”");
					}else{
						tv_other_chat_playVoice.setText("");
					}
					
					// The unread dot shows only when "readstatus" equals 1; playFile removes the
					// key after playback.
					if(jo.has("readstatus") && (jo.getInt("readstatus") == 1)){
						findViewById(R.id.iv_other_chat_playVoice).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.iv_other_chat_playVoice).setVisibility(View.GONE);
					}
					
				}
				final TextView tv = (TextView) findViewById(R.id.other_chat_caption);
				tv.setText(captionString);
				tv.setTextColor(getResources().getColor(textColor));
				
				
			}
			// Each image becomes a 100x100 thumbnail with 5 px side margins. Its tag holds its
			// URL, so the click opens the pager at that image.
			if (imageList != null && imageList.size() != 0) {
				imageTable.setVisibility(View.VISIBLE);
				imageTable.removeAllViews();
				for (String imgFile:imageList) {
					SmartImageView iv = new SmartImageView(act);
					iv.setImageUrl(imgFile);
					iv.setTag(imgFile);
					iv.setMaxWidth(100);
					iv.setAdjustViewBounds(true);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							100, 100);
					lp.setMargins(5, 0, 5, 0);
					imageTable.addView(iv, lp);
					iv.setClickable(true);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SmartImageView iv = (SmartImageView) v;
							String ff = (String) iv.getTag();
							((ColumnActivity) act).getFunctionName();
							// The pager receives the category, the fixed function name "chatlist"
							// and the tapped image URL.
							long categoryId = ((ColumnActivity) act)
									.getCategoryId();
							Intent itent = new Intent();
							itent.putExtra("category", categoryId);
							itent.putExtra("functionName", "chatlist");
							itent.putExtra("cur_image", ff);
							itent.setClass(act, ViewPagerActivity.class);
							act.startActivity(itent);
						}

					});
				}
			} else {
				imageTable.removeAllViews();
				imageTable.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * i greater than 0 means the user's own message, and voice set to "voicefile" selects voice
	 * mode. The send status is recomputed with the same 60-second rule as applyData, because time
	 * has passed since the bind.
	 */
	void getLongClickDialogView(final String text,final JSONObject jb,int i,String voice){
		final JSONObject js = jb;
		 final AlertDialog alertDialog = new AlertDialog.Builder(act).create();  
		    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_customertitle, null);
	        final ZSEmojiTextView zstv  = (ZSEmojiTextView) view.findViewById(R.id.customer_title);
	        Button fuzhi = (Button) view.findViewById(R.id.fuzhi);
	        Button chongfa = (Button) view.findViewById(R.id.chongfa);
	        Button quxiao = (Button) view.findViewById(R.id.quxiao);
	        zstv.setText(text);
	        int status = 0;
			try {
				if (js.has("read_status")) {
					status = js.getInt("read_status");
					if (status == 0 && js.has("createtime")) {
						long st = js.getLong("createtime");
						long ct = new Date().getTime();
						if (ct - st > 60 * 1000) {
							status = -1;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // Resend is shown for the user's own failed messages. In voice mode resend is always
	        // shown and copy is hidden.
	        if(i>0){//自己发的消息
	        	if(status == -1){//发送失败
	        		chongfa.setVisibility(View.VISIBLE);
	        	}
	        }
	        if(voice.equals("voicefile")){
	        	chongfa.setVisibility(View.VISIBLE);
	        	fuzhi.setVisibility(View.GONE);
	        }
		    fuzhi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 ClipboardManager copy = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
					 String content = ZSEmojiParser.copyEmojiText(text);
				    copy.setText(content);   
				    Toast.makeText(act, "已复制", Toast.LENGTH_SHORT).show();
				    alertDialog.dismiss();;
				}
			});
		    //重发
		    chongfa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Resend uses the first key present, checked in this order: "title",
						// "voicefile", "imagelist". All three send command 600 with a
						// ChatItemData. Errors are ignored, and the dialog closes either way.
						if(js.has("title")){//文本信息
							ChatItemData cd = new ChatItemData();
							cd.setText(js.getString("title"));
							((ValvozoBaseActivity) act).doCommand(600, cd, null);
						}else if(js.has("voicefile")){
							ChatItemData cd = new ChatItemData();
							cd.setVoice(js.getString("voicefile"));
							((ValvozoBaseActivity) act).doCommand(600, cd, null);
						}else if(js.has("imagelist")){
							// Strips the JSON array punctuation from the raw text: ["a.jpg"]
							// becomes a.jpg, and ["a.jpg","b.jpg"] becomes a.jpg,b.jpg as a single
							// string.
							String image =js.getString("imagelist").replace("\\", "").replace("[", "").replace("\"", "").replace("]", "");
							ChatItemData cd = new ChatItemData();
							cd.addImage(image);
							((ValvozoBaseActivity) act).doCommand(600, cd, null);
						}
					} catch (Exception e) {
						
					}	
					alertDialog.dismiss();
				}
			});
		    quxiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		    alertDialog.setView(view, 0, 0, 0, 0);
		    Window window = alertDialog.getWindow();
		    WindowManager.LayoutParams lp = window.getAttributes();   
		    // An alpha of 0.6 makes the whole dialog window partly transparent.
		    lp.alpha = 0.6f;
		    window.setAttributes(lp);//将属性设置给窗体
		    alertDialog.show();
	}
}
