/*
 * Provides a form for composing a news item (type 1) or notice (type 0) with a title, body text
 * and photos. The form can be saved as a draft, published, or, for an existing item, deleted.
 * setParams picks the mode and fills an existing item; confirmation dialogs then call doPublish
 * with status 0 (draft) or 1 (publish), or doDelete. doPublish checks the role and inputs, packs
 * the form and image list into a ChatItemData and starts a ChatItemDataUploader. doDelete sends an
 * "item_delete" API task whose reply reaches onCommandFinished. preCommand reacts to activity
 * commands that open the photo dialog, add a taken photo, close the screen or store the image list
 * in the activity's JSON.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.SmartImageView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CV_PublishArticalView extends RelativeLayout implements IColumnView {
	EditText et_title;
	EditText et_content;
	Button btn_upload;
	ImageView img_article;
	Activity act;

	TakePhotoUtil takePhoto;
	TitleBar tb;

	/**
	 * Stays -1 until setParams supplies a type. With -1 no title or button text is set and
	 * doPublish picks no function name for the uploader.
	 */
	int type=-1;
	/**
	 * Zero means a new item; a value above zero is treated as an existing item to edit or delete.
	 */
	long itemId=0;

	public CV_PublishArticalView(Context context) {
		super(context);
	}

	public CV_PublishArticalView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		// The context must be an Activity. Later code also casts it to ValvozoBaseActivity,
		// ColumnActivity and ValvozoCompanyBase.
		act = (Activity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_publicartical, this);

		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		img_article = (ImageView)findViewById(R.id.img_article);

		tb=(TitleBar) findViewById(R.id.titleBar);  
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);
		
		ZSImageTableView it=(ZSImageTableView) findViewById(R.id.layout_filelist);
		it.initAddImage();
		it.setAddButton(false); 

		takePhoto = new TakePhotoUtil(act);
		((ValvozoBaseActivity)act).doCommand(640, takePhoto, null);

		findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(act)
	            .setMessage("删除草稿？删除后信息无法找回。")
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	doDelete();
		            }
	            }).setNegativeButton("取消", null).show();
			}
		});		
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(act)
	            .setMessage("保存为草稿？")
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	doPublish(0);
		            }
	            }).setNegativeButton("取消", null).show();
			}
		});
		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(act)
	            .setMessage(message)
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	doPublish(1);
		            }
	            }).setNegativeButton("取消", null).show();
			}
		}); 
		// These are the defaults for a new item. setParams swaps them to show delete and hide save
		// when the item id is above zero.
		findViewById(R.id.btn_del).setVisibility(View.GONE);
		findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
	}
	String message="";
	@Override
	public void setParams(JSONObject js){
		try {
			// Both keys are optional; a missing key keeps the default type -1 or id 0.
			if(js.has("type"))
				this.type=js.getInt("type");
			if(js.has("id"))
				this.itemId=js.getLong("id");

			if(type==1){
				tb.title().setText("发布新闻");
				btn_upload.setText("发布新闻");
				message="发布此条新闻？";
			}else if(type==0){
				tb.title().setText("发布通知");
				btn_upload.setText("发布通知");
				message="发布此条通知？";
			}
			
			// An existing item must have "content" and "title". If either is missing, the
			// exception skips the remaining fields and the image.
			if(itemId>0){
				findViewById(R.id.btn_save).setVisibility(View.GONE);
				findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
				et_content.setText(js.getString("content"));
				et_title.setText(js.getString("title"));
				if(js.has("imageurl")&&js.getString("imageurl").length()>0){
					img_article.setVisibility(View.VISIBLE);
					SmartImageView.loadImageUrl(img_article, js.getString("imageurl"), R.drawable.default_image);
				}
			}
		} catch (Exception e) {}
	}

	public TitleBar getTitleBar(){
		return tb;
	}
	public int onActivite(){
		return 0;
	}

	@Override
	public int preCommand(int cmdId,Object command,Object tag) {
		// Removing the old entry first means the activity JSON holds only the latest image list
		// snapshot.
		if(cmdId==720){
			// keep the current image list in the activity's saved state
			JSONObject json=((ColumnActivity)act).getJSONObject();
			if(json.has("saved_imagetable_state")){
				json.remove("saved_imagetable_state");
			}
			
			ZSImageTableView it=(ZSImageTableView) findViewById(R.id.layout_filelist);
			List<JSONObject> jl=it.getImageArray();
			JSONArray ja=new JSONArray();
 
			for(int i=0;i<jl.size();i++){
				try {
					ja.put(i, jl.get(i));
				} catch (JSONException e) {
				}
			}
			try {
				json.put("saved_imagetable_state",ja);
			} catch (JSONException e) { 
			}
		}else if(cmdId == 670 ){
			act.setResult(1);
			act.finish();
		}else if( cmdId == 620){
			takePhoto.showDialog();
		}else if(cmdId==630){
			String fileName = (String)command;
			ZSImageTableView imageTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			try {
				// Adding a new photo hides the preview of the article's existing image.
				imageTable.addItem(new JSONObject().put("image",fileName));
				if(img_article.getVisibility()==View.VISIBLE)
					img_article.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	
	@Override
	public int onCommandFinished(ICommandReactor ic,ValvozoCompanyTask t1) {
		ValvozoCompanyAPITask t=(ValvozoCompanyAPITask)t1;
		String jstring=t.getResult();
		try{
			JSONObject j=new JSONObject(jstring);
			// Both branches behave the same: show any server message, then close the activity when
			// status is 1.
			if(t.getAction().equals("item_delete")){
				if(j.has("message"))
					Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG).show();
				// A reply without "status" throws JSONException, which is caught, so the screen
				// stays open.
				if(j.getLong("status")==1)
					act.finish();
			}else{
				if(j.has("message"))
					Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG).show();
				if(j.getLong("status")==1)
					act.finish(); 
			}
		}catch(JSONException e){
			e.printStackTrace();
		}   
		return 0;
	}

	void doPublish(int status){
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		JSONObject js=d.getLoginInfo();
		// The role check runs only when there is no login ticket and the login info has a role; a
		// role below 1 blocks the action.
		if(d.getLoginTicket()==null&&js.has("role")){
			try {
				if(js.getInt("role")<1){
					Toast.makeText(act, "系统管理员才可以发表新闻和通知，请先获取管理员权限", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (JSONException e) {
			}
		}

		String postTitle = et_title.getText().toString();
		String postContent = et_content.getText().toString();
		// Publishing (status 1) needs both title and content, while a draft only needs one of
		// them, as checked below.
		if(status==1){
			if(postTitle==null || postTitle.length()<1){
				Toast.makeText(act, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			if(postContent==null || postContent.length()<1){
				Toast.makeText(act, "请输入内容", Toast.LENGTH_SHORT).show();
				return;	
			}
		}
		if((postTitle == null || postTitle.length()<1) && (postContent==null || postContent.length()<1)){
			Toast.makeText(act, "标题和内容不能同时为空", Toast.LENGTH_SHORT).show();
		}else{

			ChatItemData cd = new ChatItemData();
			// The board id carries itemId, so editing reuses the existing item's id and a new item
			// sends 0.
			cd.setBoardId(this.itemId);
			cd.setCompanyId(((ValvozoBaseActivity)act).getCompanyId());
			cd.setCreatedTime(new Date().getTime());
			cd.setLocalPid(1);
			cd.setPostId(0);
			cd.setText(postTitle);
			cd.setContent(postContent);
			cd.setTicket(d.checkTicket());
			cd.setUserId(1);
			cd.setUsername("");
			cd.setStatus(status);

			ZSImageTableView imgTable = (ZSImageTableView)findViewById(R.id.layout_filelist);
			List<JSONObject> jl = imgTable.getImageArray();
			for(int i=0;i<jl.size();i++){
				try {
					// Image entries without an "image" key are skipped and do not abort the loop.
					cd.addImage(jl.get(i).getString("image"));
				} catch (JSONException e) {
				}
			}
			ChatItemDataUploader up = new ChatItemDataUploader(cd,act,((ValvozoBaseActivity)act).getIncomingHandler());
			if(this.type==0){
				up.useFunctionName("publishmessage");
			}else if(this.type==1){
				up.useFunctionName("publishnews");
			}
			// The progress dialog is shown after the upload starts, and nothing in this class
			// closes it.
			up.startUpload();

			((ValvozoBaseActivity)act).showProgress("正在上传","请稍等。。。");
		}
	}

	void doDelete(){
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		// The activity must also be a ValvozoCompanyBase for this task to be created.
		ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.setCompanyId(d.getCompanyId());
		t.setAction("item_delete");
		t.addPostParam("func", "publishdraft");
		t.addPostParam("ticket", d.checkTicket());
		t.addPostParam("itemid", String.valueOf(this.itemId));
		t.addPostParam("type", String.valueOf(this.type));
		// Registering this view makes the reply arrive in onCommandFinished, which matches on the
		// "item_delete" action set above.
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("正在删除", "请稍后。。。");
	}
}
