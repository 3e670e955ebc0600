package com.valvozo.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;

import org.json.JSONObject;

public class ValvozoBaseService extends Service {

	NewMessageHandler messageHandler;
	public long companyId=0;
	public String companyName=null;
	public String companyClass=null;
	NotificationManager mNotifMan=null;
    private int notifyId=1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(
				getApplicationContext());
		companyId=d.getCompanyId();
		companyName=d.getCompanyName();
		
		companyClass=getApplicationContext().getPackageName()+".ValvozoCompanyMainActivity";
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageHandler = new NewMessageHandler(Looper.myLooper(), ValvozoBaseService.this);


	}
	
	public int getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
		mNotifMan.cancel(100);
	}

	@SuppressWarnings("deprecation")
	protected void showNotification(String text) {
		Notification n = new Notification();

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;//点击时终止消息
		n.defaults = Notification.DEFAULT_ALL;

		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();
		n.defaults |= Notification.DEFAULT_VIBRATE;
		

		
		Class<?> cls=null;
		try {
			cls = Class.forName(companyClass);
		} catch (Exception e1) {
		}
		
		Intent i = new Intent(this, cls);
		JSONObject js=new JSONObject();
		i.putExtra("action", "last_message");
		try {
			js.put("function", 106);
			js.put("category", 0);
			js.put("contentId", 0);
		} catch (Exception e) {

		}
		i.putExtra("json_object", js.toString());

		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		
		RemoteViews contentView = new RemoteViews(getPackageName() ,R.layout.emoji_gridview_item);
        contentView.setImageViewResource(R.id.companyIcon, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.companyName, "OK啦");
        contentView.setTextViewText(R.id.textContent, text);
        contentView.setTextViewText(R.id.textCount, String.valueOf(notifyId++)+"条新消息");
		
		n.contentView = contentView;
		n.contentIntent = pi;
		
		mNotifMan.notify(100, n);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * 后台发现新消息，通知handler从而产生notification
	 * @param message
	 * @param boardId
	 */
	public void notifyMessage(String message, long boardId) {
		//发送内容和boardId给Handler线程
		Message m = messageHandler.obtainMessage(0, message);
		m.arg1 = (int)(boardId);
		messageHandler.sendMessage(m);
	}
	
	class NewMessageHandler extends Handler {
		private Context context;

		public NewMessageHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					String data = (String) msg.obj;
					showNotification(data);
					int boardId=msg.arg1;
					int count=1;
					DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(
							ValvozoBaseService.this);
					d.updateFunctionItemBadgeForId(
							"mychatlist",
							0,
							boardId,
							d.getFunctionItemBadgeForId(
									"mychatlist", 0,
									boardId) + count);
					//更新总数
					int oldBadge=d.getCompanyColumnBadge("mychatlist", 0);
					d.setCompanyColumnBadge("mychatlist", 0,
							oldBadge+count);
					break;
				}
			}
		}

	}
	
	
	
	//网络是否可用
	protected boolean isNetworkAvailable()
	{
	    boolean bIsConnect =false;
	    ConnectivityManager connectivity =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null)
	    {
	        NetworkInfo info = connectivity.getActiveNetworkInfo();  
	        if (info != null) 
	              bIsConnect = info.isConnected();
	    }
	    return bIsConnect;
	}

	/**
	 * 定时启动消息服务，间隔5分钟
	*/
	public void startTimer(){
	   	Context context=getApplicationContext();
		String packageName=context.getPackageName();
	Intent myIntent=new Intent();
	   myIntent.putExtra("timer", true);   
	   myIntent.setAction(packageName + ".CompanyMessageService");
	   final int duration=5*60;
	   startTimerService(context,myIntent,duration);
	 }

	/**
	 * @param duration 重复的间隔，单位秒
	 */
	 public static void startTimerService(Context context,
	  final Intent intent,  
	  final int duration)  
	 {  
	   final AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
	   final PendingIntent pi = PendingIntent.getService(context, 0, intent ,PendingIntent.FLAG_UPDATE_CURRENT); 
	long triggerAtTime = SystemClock.elapsedRealtime();
	
	// 表示让闹钟在手机睡眠状态下也可用，到时间后再重复执行  
	 
	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	     triggerAtTime,  
	     duration * 1000,   
	     pi);  
	 }
}
