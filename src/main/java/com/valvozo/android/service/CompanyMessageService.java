/*
 * A background service that polls the company server once a minute for new messages and passes
 * each new message title to the inherited messageHandler. onCreate loads the company id and name
 * from stored data, onStartCommand starts the polling thread once, and onDestroy stops it. The
 * last notified message id is kept in DT_ValvozoDataUtil, and each request sends it as
 * last-message-id.
 */
package com.valvozo.android.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.utils.BT_HttpDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyMessageService extends ValvozoMessageService {
	boolean started = false;
	/**
	 * Volatile so the polling thread sees the null written by onDestroy; the loop runs only while
	 * this field still points at that thread.
	 */
	private volatile Thread pollThread;
    private SharedPreferences mPrefs;
	@Override
    public void onCreate() {
		super.onCreate();
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(getApplicationContext());
        companyId = d.getCompanyId();
        companyName = d.getCompanyName();
        companyClass = d.getCompanyClass();
        mPrefs = getSharedPreferences("CompanyMessageService", MODE_PRIVATE);
        mNotifMan = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Clearing the field ends the loop at its next check, and the interrupt cuts the 60-second
		// sleep short so that check happens promptly.
		Thread t = pollThread;
		pollThread = null;
		if (t != null) {
			t.interrupt();
		}
    }
	/**
	 * mConnectivityChanged - Receive notice about connectivity changes
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        NetworkInfo info = (NetworkInfo)intent.
	                               getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	        boolean hasConnectivity = (info != null && info.isConnected()) ? true : false;

	        if (hasConnectivity) {
	        }
	    }
    };	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Guards against a second thread when the service receives further start commands.
		if (!this.started) {
			this.started = true;
			pollThread = new Thread() {
				@Override
				public void run() {
					while(pollThread == this) {
						try {
							Context ctx = getApplicationContext();
							DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(ctx);
							// host only; scheme and path are added below
							String serverName = "server.example";
							JSONObject js = d.getLoginInfo();
							if (js != null && js.has("companyServer")) {
								try {
									serverName = js.getString("companyServer");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							String companyServer = serverName;
							// Example: with stored id 17 and company id 5, the request ends in
							// last-message-id=17&cid=5.
							long messageId = d.getNotifiedMessageId();
							StringBuilder sb = new StringBuilder();
							sb
								.append("http://")
								.append(companyServer)
								.append("/")
								.append("company-client-api.jsp?act=newmessage&last-message-id=")
								.append(messageId)
								.append("&cid=")
								.append(companyId);
							String url = sb.toString();
							BT_HttpDownloader dt = new BT_HttpDownloader(ctx);
							String res = dt.downloadUrl(url);
							JSONObject j = new JSONObject(res);
							// One message is reported per poll: its id becomes the new last id and
							// its title is sent as message 0.
							if (j.getInt("new_message_count") > 0) {
								long msgId = j.getLong("messageid");
								d.setNotifiedMessageId(msgId);
								String title = j.getString("title");
								Message message = messageHandler.obtainMessage(0, title);
								messageHandler.sendMessage(message);
							}
						} catch (Exception e) {
							// A network or JSON failure skips this poll; the loop still sleeps and
							// tries again.
							e.printStackTrace();
						}
						try {
							Thread.sleep(60000);
						} catch (Exception e) {
							
						}
					}
				}
			};
			pollThread.start();
			mPrefs.edit().putBoolean("started", true).commit();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
	    return super.onBind(intent);
	}
}
