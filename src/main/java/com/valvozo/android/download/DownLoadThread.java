/*
 * Downloads one URL to a local file on whatever thread runs it and reports through a Handler. Each
 * Message carries the item id in obj, and in what either a 0–100 progress value, DOWNLOAD_COMPLETE
 * or DOWNLOAD_FAIL. run opens the connection, copies the body in chunks of up to 1 KB and decides
 * success from the byte count. Another thread may call interuptThread to stop the copy; isFinished
 * and getTargetFile expose the result, hence the volatile flags.
 */
package com.valvozo.android.download;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvozo.android.utils.BT_HttpDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class DownLoadThread implements Runnable{
	
	String urlStr;
	File targetFile;
	// 用来发送消息给Handler
	Handler mHandler;
	volatile boolean isFinished;
	volatile boolean interupted = false;
	long itemId = 0;
	/**
	 * These are negative so they cannot clash with the 0–100 progress values sent in the same what
	 * field.
	 */
	public static final int DOWNLOAD_COMPLETE = -2;
	public static final int DOWNLOAD_FAIL = -1;
	public static final String TAG = "DownFileThread";
	
	/**
	 * 
	 * @param handler ：用来发送消息给Handler
	 * @param urlStr ：下载地址
	 * @param filePath ：本地文件全路径
	 * @param id ：下载条目的ID
	 */
	public DownLoadThread(Handler handler,String urlStr,String filePath,long id){
		Log.i(TAG, urlStr);
		this.mHandler = handler;
		this.urlStr = urlStr;
		targetFile = new File(filePath);
		this.isFinished = false;
		this.itemId = id;
	}
	
	public File getTargetFile(){
		if(isFinished)
			return targetFile;
		return null;
	}
	
	public boolean isFinished(){
		return isFinished;
	}
	/**
	 * Checked before each read, so the stop takes effect once the current read returns.
	 */
	public void interuptThread(){
		interupted = true;
	}
	
	private void sendFail(){
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_FAIL;
		msg.obj = this.itemId;
		mHandler.sendMessage(msg);
	}
	/**
	 * 下载文件线程
	 */
	@Override
	public void run() {
		//判断SD卡是否存在，并且是否具有读写权限
		if(Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)){
		    URL url;
			HttpURLConnection conn = null;
			InputStream iStream = null;
			try {
				// The scheme is added here, so urlStr must hold the host and path without it.
				url = new URL("http://"+urlStr);
				//创建连接
				conn = (HttpURLConnection)url.openConnection();
				//设置请求超时时间
				conn.setConnectTimeout(5*1000);
				//设置读取超时时间
				conn.setReadTimeout(20*1000);
				//获得输入流
				iStream = conn.getInputStream();
				
			} catch (MalformedURLException e) {
				Log.i(TAG, "MalformedURLException");
				e.printStackTrace();
			} catch (Exception e) {
				Log.i(TAG, "获得输入流失败");
				e.printStackTrace();
			}
			// Any failure above leaves iStream null while the connection may already exist, so the
			// connection is disconnected before failure is reported.
			if(iStream == null){
				if(conn != null) conn.disconnect();
				sendFail();
				return;
			}
			
			FileOutputStream fos = null;
			try {
				//获得输出流
				fos = new FileOutputStream(targetFile);
			} catch (FileNotFoundException e) {
				Log.i(TAG, "获得输出流失败：new FileOutputStream(apkFile);");
				e.printStackTrace();
			}
			if(fos == null){
				BT_HttpDownloader.closeQuietly(iStream);
				conn.disconnect();
				sendFail();
				return;
			}

			//包装输入流
			BufferedInputStream bis = new BufferedInputStream(iStream);
			//缓冲区大小
			byte[] buffer = new byte[1024];
			//临时变量，用来标志当前下载的长度
			int len;
			//总长度
			int total = 0;
			int length = conn.getContentLength();
			// This is the percent per byte. An absent length is -1 and gives rate 0, so every
			// progress value is 0. Example: length 2048 gives about 0.0488, so after 1024 bytes
			// progress is 50.
			double rate = length > 0 ? 100.0/length : 0;
			int progress = 0;
			int time = 0;
			try {
				Log.i("threadStatus","开始下载");
				//读取数据
				while(!interupted&&(len = bis.read(buffer)) != -1 ){
					fos.write(buffer,0,len);
					total += len;
					progress = (int) (total*rate);
					Log.i("num", rate+","+total+","+progress);
					// time counts reads, so progress goes out on the 257th read and every 256th
					// after, or at 100 percent.
					if(time >= 256||progress == 100){
						Log.i("time", "time");
						time = 0;
						Message msg = Message.obtain();
						msg.what = progress;
						msg.obj = this.itemId;
						mHandler.sendMessage(msg);
					}
					time++;
				}
				fos.close();
				bis.close();
				iStream.close();
				
				// A stopped transfer fails: for example, with length 3000, a stop after 2048 bytes
				// deletes the file. With no length, any unstopped end counts as complete.
				if(total == length || (length < 0 && !interupted)){
					isFinished = true;
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_COMPLETE;
					msg.obj = this.itemId;
					mHandler.sendMessage(msg);
					Log.i(TAG, "下载完成结束");
				}else{
					Log.i(TAG, "强制中途结束");
					// A part of the file would later be shown as downloaded.
					targetFile.delete();
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_FAIL;
					msg.obj = this.itemId;
					mHandler.sendMessage(msg);
				}
			} catch (IOException e) {
				Log.i(TAG, "异常中途结束");
				targetFile.delete();
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_FAIL;
				msg.obj = this.itemId;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				BT_HttpDownloader.closeQuietly(fos);
				BT_HttpDownloader.closeQuietly(bis);
				BT_HttpDownloader.closeQuietly(iStream);
				conn.disconnect();
			}
				
		}else{
			Log.i(TAG,"外部存储卡不存在，下载失败！");
			//发送下载失败消息并结束下载线程
			sendFail();
		}
	}

}
