/*
 * Queues file downloads. Each start intent gives a title, a file_url and an id, and each new id
 * gets its own DownLoadThread saving into a valvozo-cac/file folder on external storage or in the
 * app cache. updateHandler turns every thread message into a MY_RECEIVER broadcast carrying a
 * download value and the id. The service stops itself once no ids remain pending, and onDestroy
 * tells every started thread to stop.
 */
package com.valvozo.android.download;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ValvozoDownLoadService extends Service{

	DownLoadThread downLoadThread;
	private List<DownLoadThread> threadList = new ArrayList<DownLoadThread>();
	//下载成功标记
	private static final int DOWNLOAD_COMPLETE = -2;
	//下载失败标记
	private static final int DOWNLOAD_FAIL = -1;
	//下载的安装包文件保存路径 
	
	String filePathString;
	
	/**
	 * These are the ids still downloading; the list rejects a second start for the same id and
	 * decides when the service may stop.
	 */
	private List<Long> idList = new ArrayList<Long>(); 
	
	/****************** 状态通知 ******************/   
	private Intent updateIntent = null;   
	private PendingIntent updatePendingIntent = null;   
	
	public ValvozoDownLoadService(){
		Log.i("service", "DownloadServices1");
	}
	
	public void onCreate(){
		Log.i("service", "onCreate");
		if(idList == null)
			idList = new ArrayList<Long>();
		super.onCreate();
	}
	
	public void onDestroy(){
		Log.i("service", "onDestroy");
		for(DownLoadThread thread : threadList)
			thread.interuptThread();
		threadList.clear();
		stopSelf();
		super.onDestroy();
	}
	
	/**
	 * Uses external storage when it is mounted, otherwise the cache directory, and creates the
	 * folder. The returned path ends in a slash so that a title can be appended directly.
	 */
	String getfilePathString(){
		StringBuilder sb = new StringBuilder();
        String diskCachePath;   
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   
        	diskCachePath = Environment.getExternalStorageDirectory().getPath();
        } else {   
        	diskCachePath = getApplicationContext().getCacheDir().getAbsolutePath();   
        }
        sb.append(diskCachePath).append("/valvozo-cac/file/");
        File fd = new File(sb.toString());
        fd.mkdirs();
		return sb.toString();
	}
	
	/**
	 * 通过广播发送下载进度
	 */
	private Handler updateHandler = new Handler(){
		// Completion is broadcast as 100, failure as -1 and progress as its raw 0–100 value; only
		// completion and failure remove the id.
		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				intent.setAction("android.intent.action.MY_RECEIVER");  
		        intent.putExtra("download", 100); 
		        intent.putExtra("id",(Long)msg.obj);
		        sendBroadcast(intent); 
		        if(idList.contains((Long)msg.obj))
					idList.remove((Long)msg.obj);
		        if(idList.size() == 0)
		        	stopSelf();
				break;
			case DOWNLOAD_FAIL:
				intent.setAction("android.intent.action.MY_RECEIVER");  
		        intent.putExtra("download", DOWNLOAD_FAIL); 
		        intent.putExtra("id",(Long)msg.obj);
		        sendBroadcast(intent); 
		        if(idList.contains((Long)msg.obj))
					idList.remove((Long)msg.obj);
		        if(idList.size() == 0)
		        	stopSelf();
				break;
			default:
				Log.i("service", "default"+msg.what);
				intent.setAction("android.intent.action.MY_RECEIVER");  
		        intent.putExtra("download", msg.what); 
		        intent.putExtra("id",(Long)msg.obj);
		        sendBroadcast(intent); 
				break;
			}
		};
	};

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("service", "onStartCommand");
		if(intent != null){
			String title = intent.getStringExtra("title");
			intent.getStringExtra("type");
			String fileUrl = intent.getStringExtra("file_url"); 
			long id = intent.getLongExtra("id", 0);
			String folderPath = getfilePathString();
			// The title from the intent becomes the file name, so the resulting path is checked
			// against the folder before use.
			String targetPath = folderPath + title;
			if(!isInsideFolder(new File(folderPath), new File(targetPath))){
				Log.i("service", "invalid file name: " + title);
				return super.onStartCommand(intent, flags, startId);
			}
			filePathString = targetPath;
			// A repeated id only shows a toast and leaves the running download alone.
			if(idList.contains(id)){
				Toast toast = null;
		    	toast = Toast.makeText(this,"\""+title+"\"" + "已在下载队列中", Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				idList.add(id);
				downLoadThread = new DownLoadThread(updateHandler,fileUrl,filePathString,id);
				threadList.add(downLoadThread);
				new Thread(downLoadThread).start();
			}
		}
			return super.onStartCommand(intent, flags, startId);
	}
	
	private boolean isInsideFolder(File folder, File target){
		try {
			String folderPath = folder.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Canonical paths resolve .. segments. The added separator means the folder path
			// itself or a sibling such as file2 does not match. Example: a title of ../x resolves
			// outside the folder and is rejected.
			return targetPath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("service", "onBind");
		return null;
	}


}
