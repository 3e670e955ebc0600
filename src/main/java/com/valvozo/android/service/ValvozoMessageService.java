/*
 * Runs a background Android service that keeps a chat client connected and moves chat data between
 * bound UI clients and a company server. Bound clients talk to it through a Messenger whose
 * IncomingHandler receives their requests. Network calls run on a shared single-thread executor,
 * and their results are posted back to that same handler, so the handler cases and notifyUI run on
 * one thread. A ReconnectRunnable thread periodically posts heartbeat and reconnect messages, and
 * onStartCommand starts or stops that loop depending on connectivity.
 */
package com.valvozo.android.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valvozo.android.asynctask.APIResultParser;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.android.utils.ValvozoNetwork;
import com.valvozo.message.service.ValvozoChatClientInterface;
import com.valvozo.message.service.ValvozoChatInterface;
import com.valvozo.message.service.ValvozoChatUtil;
import com.valvozo.util.ValvozoAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ValvozoMessageService extends ValvozoBaseService implements ValvozoChatInterface {
	
	/**
	 * Set true at the end of onCreate and false in onDestroy; static so isRunning() can be read
	 * without a service instance.
	 */
	private static boolean isRunning = false;
	
	/**
	 * Changed only inside handler cases. ArrayList keeps duplicates, so a Messenger registered
	 * twice gets each update twice, and one unregister removes just one copy.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
    /**
     * Built during construction with no Looper argument, so it runs on the thread that constructed
     * the service; every notify method posts here instead of acting directly.
     */
    IncomingHandler handler = new IncomingHandler();
    final Messenger mMessenger = new Messenger(handler); // Target we publish for clients to send messages to IncomingHandler.

    /**
     * Values of Message.what handled by IncomingHandler; MSG_NEW_MESSAGE_DATA goes the other way,
     * to clients, carrying boardid and count.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_NEW_MESSAGE_DATA = 3;
    public static final int MSG_SEND_CHAT_DATA = 4;
    public static final int MSG_UPLOAD_FINISHED = 5;
    public static final int MSG_NEW_MESSAGE_FROM_SERVER = 6;
    public static final int MSG_RECONNECT_WEBSOCKET = 7;
    public static final int MSG_CHECK_AUTOUPDATE = 8;
    public static final int MSG_WEBSOCKET_HEARTBEAT = 9;
    public static final int MSG_UPLOAD_DATA_FINISHED = 10;
    public static final int MSG_DOWNLOAD_MESSAGE_FINISHED = 11;
    public static final int MSG_SERVICE_NOTIFY_UI = 12;
    public static final int MSG_OPEN_NOTIFICATION = 13;
    
    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // msg.replyTo must be the client's own Messenger; the same object is the key
                    // for MSG_UNREGISTER_CLIENT and the target of notifyUI.
                    mClients.add(msg.replyTo);
                    break;
                    
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                    
                case MSG_NEW_MESSAGE_FROM_SERVER:
                	downloadNewMessage(msg.getData().getLong("boardid"), msg.getData().getString("ticket"));
                	break;
                	
                case MSG_SEND_CHAT_DATA:
                	sendChatMessage((new ChatItemData()).fromBundle(msg.getData()));
                	break;
                	
                case MSG_RECONNECT_WEBSOCKET:
                	// Re-checks isDead because the client may have come back between posting this
                	// message and handling it.
                	if (chatClient.isDead())
                		chatClient.start();
                	break;
                	
                case MSG_WEBSOCKET_HEARTBEAT:
                	chatClient.sendHeartbeat();
                	break;
                	
                case MSG_CHECK_AUTOUPDATE:
                	downloadAutoUpdate(msg.getData().getString("ticket"));
                	break;
                	
                case MSG_UPLOAD_DATA_FINISHED:
                	String responseString = null;
                	if (msg.getData() != null) {
	                	Bundle b = msg.getData();
	                	if (b != null)
	                		responseString = b.getString("response");
                	}
                	
                	// msg.obj must be the uploader that posted this message; a Bundle without a
                	// response key hands it null.
                	ChatItemDataUploader up = (ChatItemDataUploader) msg.obj;
                	up.doUploadFinished(responseString);
                	break;
                	
                case MSG_DOWNLOAD_MESSAGE_FINISHED:
                	String responseString2 = null;
                	if (msg.getData() != null) {
	                	Bundle b = msg.getData();
	                	if (b != null)
	                		responseString2 = b.getString("response");
                	}
                	doDownloadMessageFinished(responseString2);
                	break;
                	
                case MSG_UPLOAD_FINISHED:
                	// Sends count 0 for the board; sendChatMessage sends -1 and a finished
                	// download sends the parsed item count.
                	notifyUI(msg.getData().getLong("boardid"), 0);
                	// falls through
            	case MSG_OPEN_NOTIFICATION:
            		// Only arg1 == 1 calls setNotifyId(1); any other value skips it, and both
            		// paths end in the default branch.
            		if (msg.arg1 == 1) {
            			setNotifyId(1);
            		}
            		// falls through
                default:
                    // Unlisted what codes also end here and go to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }
    
    Thread mReconnect;
    ReconnectRunnable runnable;
    /**
     * Loops until reconnecting is set false, posting heartbeat and reconnect messages to the
     * handler rather than touching chatClient from this thread.
     */
    class ReconnectRunnable implements Runnable {
    	public volatile boolean reconnecting = true;
    	@Override
    	public void run() {
    		// Starting both timestamps at 0 makes the first pass send a heartbeat and a reconnect
    		// check at once.
    		long lastHeartbeat = 0, lastReconnect = 0;
			while (reconnecting) {
				try {
					if (System.currentTimeMillis() - lastHeartbeat > 1000 * 60 * 2) {
						notifyHeartbeat();
						lastHeartbeat = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - lastReconnect > 1000 * 60 * 1) {
						notifyReconnect();
						lastReconnect = System.currentTimeMillis();
					}
					// Checks wake every 20 s, so the 60 000 ms reconnect check fires on the first
					// tick past it, roughly every 60 to 80 s, and the 120 000 ms heartbeat roughly
					// every 120 to 140 s.
					Thread.sleep(1000 * 20 * 1);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop ends only when reconnecting turns
					// false, up to one 20 s sleep later.
					e.printStackTrace();
				}
			}
    	}
    }
    
    /**
     * Static and single-threaded: downloads from every instance of this service run one at a time,
     * in submission order.
     */
    final static ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Assigned in onCreate; notifyReconnect, startReconnect and stopReconnect dereference it, so
     * none may run before onCreate.
     */
    ValvozoChatClientInterface chatClient;
    
    @Override
    public IBinder onBind(Intent intent) {
    	// Checks the socket on each bind; a client still has to send MSG_REGISTER_CLIENT with
    	// replyTo to receive updates.
    	notifyReconnect();
        return mMessenger.getBinder();
    }
    
    public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
    	notifyReconnect();
        super.onRebind(intent);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        notifyReconnect();
    }
    
    @Override
    public void notifyNewMessage(long boardId, String ticket) {
    	// Posting moves the download request onto the handler thread whatever thread calls this.
    	Message message = Message.obtain(handler, MSG_NEW_MESSAGE_FROM_SERVER);
		Bundle b = new Bundle();
		b.putLong("boardid", boardId);
		b.putString("ticket", ticket);
		message.setData(b);
		handler.sendMessage(message);
    }
    
    public void notifyDownloadMessageFinished(String resultString) {
    	// Called from the executor thread; the result is parsed later on the handler thread.
    	Message message = Message.obtain(handler, MSG_DOWNLOAD_MESSAGE_FINISHED);
		Bundle b = new Bundle();
		b.putString("response", resultString);
		message.setData(b);
		handler.sendMessage(message);
    }
    
    public void notifyAutoUpdate(String ticket) {
    	// Without a connection the request is dropped, not queued for later.
    	if (ValvozoNetwork.isConnectionAvailable(this)) {
		    // Autoupdate
		    Message message = Message.obtain(handler, MSG_CHECK_AUTOUPDATE);
		    Bundle b = new Bundle();
		    b.putString("ticket", ticket);
		    message.setData(b);
		    handler.sendMessage(message);
    	}
    }
    
    // 检查websocket, 如果不活动，则重新连接
    public void notifyReconnect() {
    	if (chatClient.isDead()) {
		    Message message = Message.obtain(handler, MSG_RECONNECT_WEBSOCKET);
		    handler.sendMessage(message);
    	}
    }
    
    // 定时发送心跳检查
    public void notifyHeartbeat() {
	    Message message = Message.obtain(handler, MSG_WEBSOCKET_HEARTBEAT);
	    handler.sendMessage(message);
    }
    
    /**
     * Reads the server name from login info, keeping the default host when the key is absent or
     * unreadable, then polls the autoupdate API on the executor. Each CT_CHATBOARD entry in
     * updatelist triggers notifyNewMessage once per column id: columnid values 5, 5, 7 request
     * boards 5 and 7 only. A NETWORK_ERROR reply or unparsable JSON ends the poll silently; a bad
     * entry is skipped alone.
     */
    void downloadAutoUpdate(String ticket) {
    	// Autoupdate
    	DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
    	
		String serverName = "so.server.example";
		JSONObject js = d.getLoginInfo();
		if (js != null && js.has("companyServer")) {
			try {
				serverName = js.getString("companyServer");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    	// Final copies so the anonymous Runnable can capture them.
    	final String companyServer = serverName;
    	final String tk1 = ticket;
		executor.execute(new Runnable() {
			final String tk = tk1;
			@Override
			public void run() {
				// Created per run, so duplicate columns are filtered within one reply only.
				HashMap<Long, Long> boardMap = new HashMap<Long, Long>();
				BT_HttpDownloader dl = new BT_HttpDownloader(getApplicationContext());
				dl.setToastError(false);
				StringBuilder sb = new StringBuilder();
				sb.append("http://").append(companyServer).append("/").append("company-client-api.jsp?cid=").append(companyId)
						  .append("&act=autoupdate").append("&func=autoupdate").append("&ticket=").append(tk);
				String resultString = dl.downloadUrl(sb.toString());
				
				// Treated as the download failure marker; nothing is parsed or posted.
				if ("NETWORK_ERROR".equals(resultString))
					return;
				
				try {
					JSONObject result = new JSONObject(resultString);
					
					JSONArray jarr = result.getJSONArray("updatelist");	
					for (int i = 0; i < jarr.length(); i++) {
						try {
							JSONObject ji = jarr.getJSONObject(i);
							if (ji.has("columntype")) {
								String ct = ji.getString("columntype");
								if ("CT_CHATBOARD".equals(ct)) {
									long colId = ji.getLong("columnid");
									if (!boardMap.containsKey(colId)) {
										boardMap.put(ji.getLong("columnid"), 1l);
										
										// 检测到有新消息
										notifyNewMessage(ji.getLong("columnid"), tk);
									}
								}
							}
						} catch (Exception e) {}
					}
				} catch (Exception e) {
					
				}
			}
		});
    }
    
    /**
     * Runs on the handler thread with the JSON built by downloadNewMessage. APIResultParser gets
     * it first and supplies the board id and item count for notifyUI; the same text is then parsed
     * again to build notifications.
     */
    void doDownloadMessageFinished(String responseString) {
    	APIResultParser api = new APIResultParser(this);
    	api.doResult("item_list", responseString);
    	notifyUI(api.getCategoryId(), api.getItemCount());
    	
    	// Registered clients were already told through notifyUI; notifications are built only when
    	// isCurrentActivity returns false.
    	if (!ValvozoAppUtil.isCurrentActivity(getApplicationContext())) {
            try {
				JSONObject js = new JSONObject(responseString);
				JSONArray ja = js.getJSONArray("itemlist");
				for (int i = 0; i < ja.length(); i++) {
					try {
					JSONObject ji = ja.getJSONObject(i);
					String nickname = null;
					// Falls back to username when nickname is missing or empty: nickname "" with
					// username "u1" shows as "u1:" plus the title.
					if (!ji.has("nickname")) {
						nickname = ji.getString("username");
					} else if (ji.getString("nickname").equals("")) {
						nickname = ji.getString("username");
					} else {
						nickname = ji.getString("nickname");
					}
					
					String title = ji.getString("title");
					// The voice label wins over the image label; each needs a non-empty value, not
					// just the key.
					if (ji.has("voicefile") && !ji.getString("voicefile").equals(""))
						title = "[语音消息]";
					else if (ji.has("imagelist") && !ji.getString("imagelist").equals(""))
						title = "[图片消息]";
					
					// Skip notifications for messages sent by the logged-in user
					boolean b = true;
					// Items without userid always notify; if the stored login info has no userid,
					// getLong throws and only this item is skipped.
					if (ji.has("userid")) {
						long userid = ji.getLong("userid");
						
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
						org.json.JSONObject jo = d.getLoginInfo();
						long myUserid = jo.getLong("userid");
						if (userid == myUserid)
							b = false;
					}
					
					if (b)
						notifyMessage(nickname + ":" + title, api.getCategoryId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				
			}
    	}
    }
    
    /**
     * Resolves ticket and server on the calling thread, then fetches the board's chatlist items on
     * the executor and posts the reply back through notifyDownloadMessageFinished.
     */
    void downloadNewMessage(long boardId, String tk) {
    	DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this);
    	
    	String ticket = tk;
    	// A null ticket from MSG_NEW_MESSAGE_FROM_SERVER falls back to the stored ticket.
    	if (tk == null)
    		ticket	= d.checkTicket();
    	
		String serverName = "so.server.example";
		org.json.JSONObject js = d.getLoginInfo();
		if (js != null && js.has("companyServer")) {
			try {
				serverName = js.getString("companyServer");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
    	final String companyServer = serverName;
    	final String tk1 = ticket;
    	final long categoryId = boardId;
    	final String func = "chatlist";
		// Highest locally stored chatlist item id for this board, read before the Runnable runs
		// and sent as maxid.
		final long maxid = d.getFunctionItemMaxId(func, categoryId);
    	
		executor.execute(new Runnable() {
			final long catId = categoryId;
			final long maxid1 = maxid;
			final String tk = tk1;
			@Override
			public void run() {
				BT_HttpDownloader dl = new BT_HttpDownloader(getApplicationContext());
				dl.setToastError(false);
				StringBuilder sb = new StringBuilder();
				// catid is always 0; the board id travels as pcatid.
				sb.append("http://").append(companyServer).append("/").append("company-client-api.jsp?cid=").append(companyId)
						  .append("&act=item_list").append("&func=").append(func).append("&catid=").append(0).append("&maxid=").append(maxid1).append("&pcatid=").append(catId)
						  .append("&ticket=").append(tk);
				String resultString = dl.downloadUrl(sb.toString());
				
				if ("NETWORK_ERROR".equals(resultString))
					return;
				
				try {
					JSONObject js = new JSONObject(resultString);
					
					JSONArray ja = js.getJSONArray("itemlist");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Items carrying a voicefile key are marked readstatus 1, and this edited
						// JSON, not the raw reply, is what gets passed on.
						if (jo.has("voicefile"))
							jo.put("readstatus", 1);
					}
					
					js.toString();
					
					notifyDownloadMessageFinished(js.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
    		}
    	});
    }
    
    /**
     * Gains one uploader per sendChatMessage call.
     */
    ArrayList<ChatItemDataUploader> uploading = new ArrayList<ChatItemDataUploader>();
    /**
     * Saves the message and updates the board's last time and content locally before the upload
     * starts, so local data reflects the message even while the upload is pending. The upload
     * reports back through MSG_UPLOAD_DATA_FINISHED on the same handler.
     */
    void sendChatMessage(ChatItemData cd) {
    	DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(this.getApplicationContext());
    	d.saveLocalChatItemData(cd.getBoardId(), cd);
    	d.updateChatListLastTime(cd.boardId, 0);
    	d.updateChatListLastContent(cd.getBoardId(), cd);
    	
    	ChatItemDataUploader up = new ChatItemDataUploader(cd, this, handler);
    	uploading.add(up);
    	up.startUpload();
    	
    	notifyUI(cd.boardId, -1);
    }
    
    /**
     * Sends MSG_NEW_MESSAGE_DATA with boardid and count to each registered client, dropping
     * clients whose process no longer answers.
     */
    private void notifyUI(long boardId, int count) {
    	try {
	        // Counting down lets remove(i) drop a client without shifting the indices still to be
	        // visited.
	        for (int i=mClients.size()-1; i>=0; i--) {
	        	try {
		            Message msg = Message.obtain(null, MSG_NEW_MESSAGE_DATA);
		            Bundle data = new Bundle();
		            data.putLong("boardid", boardId);
		            data.putInt("count", count);
		            msg.setData(data);
		            mClients.get(i).send(msg);
		        } catch (RemoteException e) {
		            mClients.remove(i);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Comes before chatClient exists, so startTimer must not reach chatClient.
        startTimer();
        
        chatClient = ValvozoChatUtil.createClient();
        chatClient.setContext(this.getApplicationContext());
        chatClient.setChatInterface(this);
        
        // With no connection the client is created but not started; a later onStartCommand with
        // connectivity starts it.
        if (ValvozoNetwork.isConnectionAvailable(this)) {
        	chatClient.start();
        	startReconnect();
        	
        	Log.i("ValvozoMessageService", "Service Started.");
        }
        isRunning = true;
    }
    
    void startReconnect() {
    	if (chatClient.isDead())
	    	chatClient.start();
    	
    	// A live loop thread is reused; a new one replaces it only when absent or finished.
    	if (mReconnect == null || !mReconnect.isAlive()) {
    		if (mReconnect != null) {
    			runnable.reconnecting = false;
    			mReconnect = null;
    		}
    		
    		// Thread and runnable are assigned together so stopReconnect clears the flag on the
    		// loop that is actually running.
    		mReconnect = new Thread(runnable = new ReconnectRunnable());
    		mReconnect.start();
    	}
    }
    
    /**
     * Clears the flag and drops the thread reference without waiting; the old loop may sleep up to
     * 20 s more but exits before posting again. The chat client is stopped even when no loop
     * existed.
     */
    void stopReconnect() {
    	if (mReconnect != null) {
    		runnable.reconnecting = false;
			mReconnect = null;
		}
    	
    	chatClient.stop();
    }
    
    /**
     * Fetched on the first onStartCommand and kept for this service instance.
     */
    String ticket = null;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (ticket == null) {
        	DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(getApplicationContext());
        	ticket = d.checkTicket();
        }
        
        // Timer-triggered autoupdate
        if (intent != null && intent.getBooleanExtra("timer", false)) {
        	// A timer start only polls for updates and leaves the reconnect loop as it is.
        	notifyAutoUpdate(ticket);
        	
        // Autoupdate if reconnect.
        } else if (ValvozoNetwork.isConnectionAvailable(this)) {
        	// Order matters: the loop and chat client are started first, so the autoupdate and the
        	// reconnect check run with a live client.
        	startReconnect();
        	notifyAutoUpdate(ticket);
        	notifyReconnect();
        	Log.i("ValvozoMessageService", "Received start id " + startId + ": " + intent);
        } else {
        	stopReconnect();
        }
        // START_STICKY lets the system recreate the service after it is killed, later calling this
        // with a null intent, which takes the connectivity branches.
        return START_STICKY;
    }

    public static boolean isRunning() {
    	return isRunning;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopReconnect();

        Log.i("ValvozoMessageService", "Service Stopped.");
        isRunning = false;
    }

	@Override
	public String getClientTicket() {
		// Unlike the cached ticket field, this reads the stored ticket again on every call.
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(getApplicationContext());
		return d.checkTicket();
	}
	
	public long getCompanyId() {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(getApplicationContext());
		return d.getCompanyId();
	}
}
