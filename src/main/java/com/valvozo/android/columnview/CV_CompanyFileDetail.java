/*
 * Shows the detail page for one file item: it fills in the name, icon, date and size from
 * itemData, and lets the user download, open, share, collect or delete the file. Downloads run in
 * ValvozoDownLoadService, which reports progress through broadcasts with the action
 * android.intent.action.MY_RECEIVER. The receiver matches each broadcast to itemId and switches
 * between the download and open buttons. Share, collect and delete send an item_edit request
 * through ValvozoCompanyAPITask, and onCommandFinished acts on the pattern in the server reply.
 * setParams sets itemId and categoryId, which the buttons and the receiver read, while showResult
 * derives filePath from the file name.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.download.OpenFileMethod;
import com.valvozo.android.download.ValvozoDownLoadService;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.android.view.ValvozoPrograssBarView;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.SmartImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyFileDetail extends CV_FunctionDetailEmpty  
{
	/**
	 * Set to the file name from itemData by showResult. It doubles as the local file name passed
	 * to localFilePath and is sent to the download service.
	 */
	String title 	= "";
	String type 	= "";
	String file_url = "";
	/**
	 * Local path of the downloaded file. It is empty when localFilePath rejects the name.
	 */
	String filePath = "";
	/**
	 * Set by the delete dialog's checkbox and read again in onCommandFinished after the server
	 * confirms a delete, so the local copy is removed only then.
	 */
	boolean isDeleteLocal = false;
	boolean isDelete = false;
	/**
	 * Last progress value received. It is the fallback when a broadcast carries no download extra.
	 */
	int  downloadProgress = 0;
	TitleBar tb;
	Activity act;
	/**
	 * Handles progress broadcasts from the download service. Only broadcasts whose id equals
	 * itemId change the view, so progress for other items is ignored apart from updating
	 * downloadProgress.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("android.intent.action.MY_RECEIVER")) {
	        	ValvozoPrograssBarView pb_filedownload =  (ValvozoPrograssBarView) findViewById(R.id.pb_filedownload);
	        	// A missing id extra defaults to 0, which matches only if itemId is also 0.
	        	Long id = intent.getLongExtra("id", 0); 
	        	int download = intent.getIntExtra("download", downloadProgress); 
	        	downloadProgress = download;
	        	if (id == itemId) {
	        		findViewById(R.id.rl_prograss).setVisibility(View.VISIBLE);
	        		// A value of 100 means finished: the progress bar is filled and the download
	        		// button is swapped for the open button.
	        		if (download == 100) {
	        			pb_filedownload.setProgress(100);
	        			findViewById(R.id.ll_filedownload).setVisibility(View.GONE);
						findViewById(R.id.ll_fileopen).setVisibility(View.VISIBLE);
						// filePath is empty until showResult sets it, or when localFilePath
						// rejected the name, so it is rebuilt from title once the file exists.
						if (filePath.length() < 1){
							filePath = localFilePath(title);
							
						}
					}else if(download == -1) {
						// A value of -1 marks a failed download, so the download button comes back
						// and the open button is hidden.
						pb_filedownload.setProgress(-1);
						findViewById(R.id.ll_filedownload).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_fileopen).setVisibility(View.GONE);
					}else {
						// Any other value is shown as progress. The buttons flip back to download
						// only if the open button was showing, for example when a new download
						// starts after an earlier one finished.
						pb_filedownload.setProgress(download);
						if (findViewById(R.id.ll_filedownload).getVisibility() == View.GONE) {
							findViewById(R.id.ll_filedownload).setVisibility(View.VISIBLE);
							findViewById(R.id.ll_fileopen).setVisibility(View.GONE);
						}
					}
				}
	        }
	    } 
	};
	
	public TitleBar getTitleBar() {
		return tb;
	}
	
	/**
	 * Builds the local path as baseDir plus name. baseDir is the external storage root when it is
	 * mounted, otherwise the app cache directory, followed by /valvozo-cac/file/. The method
	 * returns an empty string when the name escapes that directory, for example "../x", or when
	 * canonicalisation throws.
	 */
	private String localFilePath(String name) {
		String baseDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory().getPath()
						: act.getApplicationContext().getCacheDir().getAbsolutePath())+"/valvozo-cac/file/";
		String path = baseDir + name;
		try {
			// Canonical paths resolve ".." and symlinks, so the prefix test compares real
			// locations. The trailing separator stops a sibling such as "file2" from passing as a
			// prefix match.
			String basePath = new File(baseDir).getCanonicalPath() + File.separator;
			if (!new File(path).getCanonicalPath().startsWith(basePath)) {
				return "";
			}
		} catch (IOException e) {
			return "";
		}
		return path;
	}
	
	boolean shouldInitView() {
		return false;
	}
	
	public CV_CompanyFileDetail(Context context) {
		super(context);
	}
	
	public CV_CompanyFileDetail(Context context, AttributeSet attrs) 
	{
		// A ColumnViewAttributeSet is not handed to the superclass as layout attributes; null is
		// passed instead.
		super(context, attrs instanceof ColumnViewAttributeSet ? null : attrs);
		functionName = "companyfile";
		// The context must be an Activity, otherwise this cast throws. The share, collect and
		// delete handlers also cast it to ValvozoCompanyBase.
		act = (Activity) context;

		 IntentFilter filter = new IntentFilter();
		 filter.addAction("android.intent.action.MY_RECEIVER");
		 // The receiver stays registered until preCommand receives command 240.
		 act.registerReceiver(mBroadcastReceiver, filter);  
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_filedetail, this);
		
		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.left().setVisibility(VISIBLE);
		tb.right().setVisibility(GONE);
		tb.logo().setVisibility(GONE);
		tb.title().setVisibility(VISIBLE);
		
		findViewById(R.id.ll_filedownload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download service gets the name, type, URL and id. The id is what its
				// progress broadcasts must echo back for the receiver to react.
				Intent intent = new Intent(act,ValvozoDownLoadService.class);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				intent.putExtra("file_url", file_url);
				intent.putExtra("id", itemId);
				act.startService(intent);
			}
		});
		
		findViewById(R.id.ll_fileshare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The confirmation dialog reuses the delete layout with only its title text. Its
				// checkboxes keep whatever visibility that layout gives them.
				final AlertDialog alertDialog=new AlertDialog.Builder(act).create();
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
				LinearLayout view = ( LinearLayout) inflater.inflate(R.layout.dialog_deletefile, null);
				
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				
				tv_title.setText("分享此文件到公司列表？");
		
				bt_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
						t.setTicket(d.checkTicket());
						t.setAction("item_edit");
						t.setCompanyId(d.getCompanyId());
						// Sends, for example, "&func=companyfile&itemid=42&pattern=share". The
						// reply comes back through onCommandFinished because this view is set as
						// the task's column view.
						t.setParams("&func="+functionName+"&itemid="+itemId+"&pattern=share");
						t.setColumnView(CV_CompanyFileDetail.this);
						t.execute(0);
						alertDialog.dismiss();
					}
				});
				
				bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
			}
		});
		
		findViewById(R.id.ll_filecollect).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog alertDialog=new AlertDialog.Builder(act).create();
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
				LinearLayout view = ( LinearLayout) inflater.inflate(R.layout.dialog_deletefile, null);
				
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

				tv_title.setText("收藏此文件到我的列表？");
		
				bt_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
						t.setTicket(d.checkTicket());
						t.setAction("item_edit");
						t.setCompanyId(d.getCompanyId());
						// Same request as share, but with pattern=collect. onCommandFinished shows
						// a toast when the server reports status 1.
						t.setParams("&func="+functionName+"&itemid="+itemId+"&pattern=collect");
						t.setColumnView(CV_CompanyFileDetail.this);
						t.execute(0);
						alertDialog.dismiss();
					}
				});
				
				bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
			}
		});
		
		findViewById(R.id.ll_filedelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = "";
				// categoryId 1 uses the company-list wording and 0 the my-list wording. Any other
				// value leaves the message empty.
				if (categoryId == 1 ) {
					message = "从公司列表删除此文件？";
				}else if(categoryId == 0) {
					message = "从我的列表删除此文件？";
				}
				final AlertDialog alertDialog=new AlertDialog.Builder(act).create();
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
				LinearLayout view = ( LinearLayout) inflater.inflate(R.layout.dialog_deletefile, null);
				
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				CheckBox cb_isdelete = (CheckBox) view.findViewById(R.id.cb_isdelete);
				CheckBox cb_delete = (CheckBox) view.findViewById(R.id.cb_delete);
				Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				
				tv_title.setText(message);
				// Both flags are reset each time the dialog opens, so choices from an earlier
				// dialog do not carry over.
				isDelete = false;
				isDeleteLocal = false;
				File file = new File(filePath);
				// With a local copy present, the user picks through two checkboxes: one for the
				// local file and one for the server entry.
				if (file.exists()) {
					cb_isdelete.setVisibility(View.VISIBLE);
					cb_delete.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.GONE);
					cb_delete.setText("   "+message);
				}else {
					cb_isdelete.setVisibility(View.GONE);
					cb_delete.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(message);
					// With no local copy there is nothing to choose, so the server delete is
					// preselected and OK sends it directly.
					isDelete=true;
				}
				
				cb_isdelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
						if (flag == true) {
							isDeleteLocal = true;
						}else {
							isDeleteLocal = false;
						}
					}
				});
				
				cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
						if (flag == true) {
							isDelete = true;
						}else {
							isDelete = false;
						}
					}
				});
				
				bt_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A server delete takes priority. The local file is removed only after the
						// server confirms, in onCommandFinished.
						if (isDelete) {
							DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
							ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
							t.setTicket(d.checkTicket());
							t.setAction("item_edit");
							t.setCompanyId(d.getCompanyId());
							t.setParams("&func="+functionName+"&itemid="+itemId+"&pattern=delete");
							t.setColumnView(CV_CompanyFileDetail.this);
							t.execute(0);
							alertDialog.dismiss();
						}else if(isDeleteLocal && !isDelete) {
							File file = new File(filePath);
							if (file.exists())
								file.delete();
							alertDialog.dismiss();
							Toast toast = Toast.makeText(act, "已从本地删除！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							findViewById(R.id.ll_fileopen).setVisibility(View.GONE);
							findViewById(R.id.ll_filedownload).setVisibility(View.VISIBLE);
						}else if(!isDelete && !isDeleteLocal) {
							Toast toast = Toast.makeText(act, "请在提示框里选择至少一种操作！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
				
				bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
			}
		});
		
		findViewById(R.id.ll_fileopen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is checked again at click time because it may have been removed outside
				// this view. If it is gone, the open button is replaced by the download button.
				File file = new File(filePath);
				if (file.exists()) {
					OpenFileMethod open = new OpenFileMethod(act);
					open.openFiles(filePath);				
				}else {
					Toast toast = Toast.makeText(act, "文件不存在或已删除，请重新下载！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					findViewById(R.id.ll_fileopen).setVisibility(View.GONE);
					findViewById(R.id.ll_filedownload).setVisibility(View.VISIBLE);
				}
			}
		});
	}


	/**
	 * Reads contentId and category. Category 0 offers share and category 1 offers collect. For
	 * category 1, the delete button is shown only when the stored login info has a role above 0. A
	 * missing key throws and leaves the later steps undone.
	 */
	public void setParams(JSONObject params) {
		try {
			itemId = params.getLong("contentId");
			categoryId = params.getLong("category");
			if (categoryId == 0) {
				findViewById(R.id.ll_filecollect).setVisibility(View.GONE);
				findViewById(R.id.ll_fileshare).setVisibility(View.VISIBLE);
			}else if (categoryId == 1) {
				findViewById(R.id.ll_filecollect).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_fileshare).setVisibility(View.GONE);
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				JSONObject jo = d.getLoginInfo();
				if (jo.has("role") && jo.getInt("role")>0) {
					findViewById(R.id.ll_filedelete).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.ll_filedelete).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the page from itemData and decides between the open and download buttons by checking
	 * whether the local file exists. The title bar keeps its layout text when fileName is absent.
	 */
	public void showResult() {
		title="文件详情";
		String tb_title = title;
		try {
			if (itemData.has("fileName")) {
				title=itemData.getString("fileName");
				// For "report.pdf" the dot is at index 6, so the bar shows "report". For ".bashrc"
				// the index is 0, so the full name is kept.
				int d = title.lastIndexOf(".");
				if (d>0) {
					tb_title = title.substring(0,d);
				}else {
					tb_title = title;
				}
				tb.title().setText(tb_title);
			}
			((TextView)findViewById(R.id.tv_filename)).setText(title);
			type = "un";
			if (itemData.has("type")) {
					type = itemData.getString("type");
				if ("jpg".equals(type)) {
					SmartImageView.loadImageUrl((SmartImageView) findViewById(R.id.iv_fileimage), itemData.getString("imageUrl"), R.drawable.file_un);
				}else {
					// Non-jpg types map to a drawable named file_<type>, for example file_pdf.
					// getIdentifier returns 0 when no such drawable exists.
					int resID = getResources().getIdentifier("file_" + type, "drawable", act.getPackageName());
					SmartImageView.loadImage((SmartImageView)findViewById(R.id.iv_fileimage),null,null,resID);
				}
			}else {
				SmartImageView.loadImage((SmartImageView) findViewById(R.id.iv_fileimage),null,R.drawable.file_un,null);
			}
			if (itemData.has("fileTime")) {
				SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
				// fileTime is in seconds and is multiplied by 1000 for Date. For example,
				// 1000000000 becomes 1000000000000 ms.
				Long  fileTime=itemData.getLong("fileTime");
				String fileDate =  sf.format(new Date(fileTime * 1000));
				((TextView)findViewById(R.id.tv_filedate)).setText(fileDate);
			}else {
				((TextView)findViewById(R.id.tv_filedate)).setText("未知时间");
			}
			if (itemData.has("fileSize")) {
				((TextView)findViewById(R.id.tv_filesize)).setText(itemData.getString("fileSize"));
			}else {
				((TextView)findViewById(R.id.tv_filesize)).setText("未知大小");
			}
			if (itemData.has("fileUrl")) {
				file_url = itemData.getString("fileUrl");
			}
			if (itemData.has("id")) {
				itemId = itemData.getLong("id");
			}
			// filePath is recomputed here, so the download and open buttons always reflect the
			// current title.
			filePath = localFilePath(title);
			File file = new File(filePath);
			if (file.exists()) {
				findViewById(R.id.ll_filedownload).setVisibility(View.GONE);
				findViewById(R.id.ll_fileopen).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.ll_fileopen).setVisibility(View.GONE);
				findViewById(R.id.ll_filedownload).setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int onActivite(){
		return super.onActivite();
	}

	/**
	 * Reacts only to item_edit replies with status 1. Delete removes the local copy if it was
	 * chosen, then finishes the activity. Collect and share show toasts. Any exception, such as a
	 * cast or JSON parse failure, is printed, and the superclass is still called.
	 */
	public int onCommandFinished(ICommandReactor ic,ValvozoCompanyTask t) {
		try {
			ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask)t;
			String jstring = t1.getResult();
			JSONObject j = new JSONObject(jstring);
			if ("item_edit".equals(t1.getAction()) && j.has("status") && j.getInt("status") == 1) {
				if (j.has("pattern" )) {
					if ("delete".equals(j.getString("pattern"))) {
						if(isDeleteLocal) {
							File file = new File(filePath);
							if (file.exists())
								file.delete();
						}
						act.finish();
					}else if("collect".equals(j.getString("pattern"))){
						Toast toast = Toast.makeText(act, "收藏成功", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if("share".equals(j.getString("pattern"))){
						Toast toast = Toast.makeText(act, "分享成功", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCommandFinished(ic, t);
	}
	
	public int preCommand(int cmdId,Object firstParam,Object secondParam) {
		switch (cmdId) {
		case 240:
			// Command 240 unregisters the progress receiver registered in the constructor. Every
			// command, including 240, is then passed on to the superclass.
			act.unregisterReceiver(mBroadcastReceiver);
			break;
		default:
		}
		return super.preCommand(cmdId, firstParam, secondParam);
	}
}
