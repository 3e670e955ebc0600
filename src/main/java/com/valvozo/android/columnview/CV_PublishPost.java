/*
 * A column view for writing a post, or a reply when a post id is given. The user enters a title,
 * content and photos, and the title bar's right button sends them as a ChatItemData through
 * ChatItemDataUploader. setParams is called after construction and supplies the board category, an
 * optional title, the post id, saved images and a comment flag. The host activity feeds photo
 * commands into preCommand and asks it to save the image list under "saved_state", the key
 * setParams reads back. onCommandFinished reads the upload result's status and closes the activity
 * on success.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ChatItemDataUploader;
import com.valvozo.android.view.TitleBar;
import com.valvozo.android.view.ZSImageTableView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_PublishPost extends RelativeLayout implements IColumnView {
	TitleBar tb;
	Activity act;
	TakePhotoUtil takePhoto;
	String action;
	/**
	 * Read from the "category" parameter and sent as the board id of a new post.
	 */
	private long categoryId;
	/**
	 * Zero means a new post; a positive value means a reply to that post. Only setParams sets it.
	 */
	private long postId;
	public CV_PublishPost(Context context) {
		super(context);

	
	}

	public CV_PublishPost(Context context,AttributeSet attrs) {

		super(context,attrs);
		act = (Activity)context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_publishpost, this);
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.setLeftAsCustomBack();
		tb.right().setVisibility(VISIBLE);
		tb.right().setText("发布");
		tb.right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				doPublish();
			}
		});
		
		tb.title().setText("发布日报");
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// Without a login ticket the view shows a toast and closes the activity. The rest of setup
		// is skipped, so takePhoto and et_title stay null.
		if(d.getLoginTicket()==null)
		{
			Toast.makeText(act, "登录用户才可以发表帖子，请先登录。", Toast.LENGTH_LONG).show();
			act.finish();
		}
		else
		{
			if (postId>0){
				View v = findViewById(R.id.txt_title);
				v.setVisibility(View.GONE);
			}
			((ZSImageTableView)findViewById(R.id.layout_filelist)).initAddImage();
			((ZSImageTableView)findViewById(R.id.layout_filelist)).setAddButton(false);
			takePhoto = new TakePhotoUtil(act);
			et_title =(EditText)findViewById(R.id.txt_title);
			// hand the photo helper to the activity
			((ValvozoBaseActivity)act).doCommand(640, takePhoto,null);
		}
	}
	 /**
	  * Assigned only on the logged-in path of the XML constructor; setParams checks it for null
	  * before writing the title.
	  */
	 EditText et_title;
	/**
	 * The login is checked again at click time, because the ticket may be gone since the view was
	 * built. The input is then validated, packed into a ChatItemData with the image file names,
	 * and uploaded while a progress dialog is shown.
	 */
	void doPublish()
	{
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		if(d.getLoginTicket()==null)
		{
			Toast.makeText(act, "登录用户才可以发表帖子，请先登录。", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String postTitle = et_title.getText().toString();
			EditText txt = (EditText)findViewById(R.id.txt_content);
			String postContent = txt.getText().toString();
			// Title and content are required only for a new post; a reply with postId above 0 may
			// send both empty.
			if (postId==0 &&  (postTitle==null || postTitle.length()<1)){
				Toast.makeText(act, "请输入帖子标题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (postId==0 && (postContent==null || postContent.length()<1)){
				Toast.makeText(act, "请输入帖子内容", Toast.LENGTH_SHORT).show();
				return;
			}
			
			ChatItemData cd = new ChatItemData();
			cd.setBoardId(categoryId);
			cd.setCompanyId(((ValvozoBaseActivity)act).getCompanyId());
			cd.setCreatedTime(new Date().getTime());
			cd.setLocalPid(1);
			cd.setPostId(0);
			cd.setText(postTitle);
			cd.setContent(postContent);
			cd.setTicket(d.checkTicket());
			cd.setUserId(1);
			cd.setUsername("");
			ZSImageTableView imgTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			List<JSONObject> jl = imgTable.getImageArray();
			// Only each entry's "image" file name is sent; an entry without that key is skipped.
			for (int i=0;i<jl.size();i++){
				try {
					cd.addImage(jl.get(i).getString("image"));
				} catch (JSONException e) {
				}
			}

			final ChatItemDataUploader up = new ChatItemDataUploader(cd,act,((ValvozoBaseActivity)act).getIncomingHandler());
			// In reply mode the function is followPost and the board id is replaced by the post
			// id. For example, category 5 with postid 42 sends board id 42.
			if (postId>0){
				up.useFunctionName("followPost");
				cd.setBoardId(postId);
			}else {
				up.useFunctionName("publishPost");
			}
			up.startUpload();

			((ValvozoBaseActivity)act).showProgress("发帖", "正在上传");
		
			
		}
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask task) {
		// The task is assumed to be an API task whose result is a JSON string with a numeric
		// "status".
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) task;
		{
			String jstring = t.getResult();

			try {
				JSONObject json = new JSONObject(jstring);
				long code =  json.getLong("status");
				// Status 1 counts as success: it shows a toast, sets result 1 and closes the
				// activity. Any other status shows a failure toast and makes btn_submit clickable
				// again.
				if(code == 1)
				{
					Toast.makeText(act, "发表成功", 2*1000).show();
					act.setResult(1);
					act.finish();
				}
				else 
				{
					Toast.makeText(act, "发表帖子失败", 1000).show();
					Button button = (Button)findViewById(R.id.btn_submit);
					button.setClickable(true);
				}
			} catch (JSONException e) {
				// Unparseable JSON or a missing status only prints the stack trace, and the
				// activity stays open.
				e.printStackTrace();
			}



		}
		return 0;
	}
	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Any old "saved_state" entry is replaced by the current image list. setParams reads that
		// same key, so the photos come back when the view is rebuilt.
		if (cmdId==720){
			// store the current image list in the activity's JSON
			JSONObject json = ((ColumnActivity)act).getJSONObject();
			if (json.has("saved_state")){
				json.remove("saved_state");
			}
			ZSImageTableView imgTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			List<JSONObject> jl = imgTable.getImageArray();
			JSONArray ja = new JSONArray();
			for (int i=0;i<jl.size();i++){
				try {
					ja.put(i, jl.get(i));
				} catch (JSONException e) {

				}
			}
			try {
				json.put("saved_state", ja);
			} catch (JSONException e) {

			}
		}else if (cmdId==670){
			act.setResult(1);
			act.finish();
		}else if (cmdId==620){	
			takePhoto.showDialog();
		}else if (cmdId==630){
			// a photo file was produced; add it to the image table
			String fileName = (String)param1;
			ZSImageTableView imageTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			try {
				imageTable.addItem(new JSONObject().put("image", fileName));
			} catch (Exception e) {

			} 
		} 
		return 0;
	}
	@Override
	public int onActivite() {
		return 0;
	}
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	/**
	 * setParams has three independent try blocks. If "category" is missing, the title is not
	 * applied, but postid is still read.
	 */
	@Override
	public void setParams(JSONObject p) {
		try {
			this.categoryId = p.getLong("category");
			if (p.has("title") && et_title != null) et_title.setText(p.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// A missing "postid" throws before assignment, so postId stays 0 and the view remains
			// a new post with the title field visible.
			postId = p.getLong("postid");
			if (postId>0){
				View v = findViewById(R.id.txt_title);
				v.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Saved images are added in order; if an entry fails, the ones before it stay and the rest
		// are skipped.
		if (p.has("saved_state")){
			try {
				JSONArray ja = p.getJSONArray("saved_state");
				ZSImageTableView imgTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
				for (int i=0;i<ja.length();i++){
					imgTable.addItem(ja.getJSONObject(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// An isComment value of 1 changes only the title bar text; publishing still follows
			// postId.
			if (p.has("isComment") && p.getInt("isComment")==1) {
				tb.right().setText("发布");
				tb.title().setText("发布评论");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


}
