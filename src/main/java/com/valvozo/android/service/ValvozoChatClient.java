package com.valvozo.android.service;

import android.content.Context;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.message.service.ValvozoChatClientInterface;
import com.valvozo.message.service.ValvozoChatInterface;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class ValvozoChatClient implements ValvozoChatClientInterface {

	private WebSocketClient mConnection;
	Context mContext;
	ValvozoChatInterface messageService;
	String ticket;
	long lastReceivedTime=0;

	public void setContext(Context context) {
		this.mContext=context;
	}
	
	public void setChatInterface(ValvozoChatInterface messageService){
		this.messageService=messageService;
	}
	
	public boolean isDead(){
		boolean result=true;
		if(mConnection!=null){
			if(mConnection.isConnecting()){
				result=false;
			}
			else{
				if(mConnection.getConnection().isOpen()){
					long curm=System.currentTimeMillis();
					if(curm-lastReceivedTime<=4*60*1000){
						result=false;
					}
				}
			}
		}
		return result;
	}
	
	public void stop() {
		if (mConnection != null) {
			
			try{
				mConnection.close();
			}catch(Exception e){}
			mConnection = null;
		}

	}

	public void start() {
		lastReceivedTime=System.currentTimeMillis();
		try {
			stop();
			Draft_17 dd = new Draft_17();
			mConnection = new WebSocketClient(
					new URI("ws://chat.service.example:7681/"), dd) {
				@Override
				public void onOpen(ServerHandshake data) {
					DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(
							mContext);
					JSONObject js=d.getLoginInfo();
					String companyServer="portal.service.example";
					if(js!=null){
						if(js.has("companyServer")){
							try {
								companyServer=js.getString("companyServer");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					final String companyServer2=companyServer;
					final long companyId=d.getCompanyId();
					if(ticket==null){
						ticket=d.checkTicket();
					}
					send("c:"+ticket+"|");
					
					//更新登陆信息，每次ws连接就更新
					new Thread(new Runnable() {
						@Override
						public void run() {
							BT_HttpDownloader dl = new BT_HttpDownloader(
									mContext);
							dl.setToastError(false);
							StringBuilder url = new StringBuilder();
							url.append("http://")
									.append(companyServer2).append("/")
									.append("company-client-api.jsp")
									.append("?act=updatelogininfo&cid=")
									.append(companyId).append("&ticket=")
									.append(ticket)
									.append("&device=android&deviceType=android");
							dl.downloadUrl(url.toString());
				
						}
					}).start();
				}

				@Override
				public void onMessage(String message) {
					lastReceivedTime=System.currentTimeMillis();
					if(message.startsWith("u")){
						String[] arr=message.split(":");
						if(arr.length==4&&arr[2].equals("chat")){
							long boardId=0;
							try{
								boardId=Long.valueOf(arr[3]);
							}catch(Exception e){}
							
							if(boardId>0){
								messageService.notifyNewMessage(boardId,ticket);
							}
						}
					}
				}

				@Override
				public void onError(Exception ex) {
					ex.printStackTrace();
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					String ss = code + ":" + reason + ":" + remote;
					System.out.print(ss);
				}
			};
			mConnection.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendHeartbeat() {
		//发送心跳，保持长连接存活
		try {
			if (mConnection != null && mConnection.getConnection().isOpen())
				mConnection.send("h");
		} catch (Exception e) {
			// 出错就算了
		}
	}

}
