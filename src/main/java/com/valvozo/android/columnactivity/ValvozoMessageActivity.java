package com.valvozo.android.columnactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ValvozoMessageInterface;
import com.valvozo.android.service.ValvozoMessageService;

import java.lang.reflect.Method;

/**
 * Binds to the app's message service through Messengers and registers itself with the Application
 * through reflection.
 */
public class ValvozoMessageActivity extends Activity implements ValvozoMessageInterface {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// found on the Application class or a class it extends; a failure is only logged
			Method m = getApplication().getClass().getMethod("addActivity", Activity.class);
			m.invoke(getApplication(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		bindServiceIfNeeded();
	}

	private boolean isActivityInFront=false;
	
	@Override
    protected void onResume()
    {
        super.onResume();
        isActivityInFront = true;
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        isActivityInFront = false;
    }
	
    public boolean isInFront()
    {
    	return isActivityInFront;
    }
    
    
    void newMessageReceived(long boardId,int count)
    {
    	
    }
    
    @Override
	protected void onStart()
	{
		super.onStart();

		// 启动服务并注册
		bindServiceIfNeeded();
	}
    
  
    /**
     * Called from both onCreate and onStart. mIsBound prevents a second bind.
     */
    private void bindServiceIfNeeded() {
	    	doBindService();
    }

    //the messenger that wraps the handler. Sendingthis message to the service will reference the handler
  	final Messenger mMessenger = new Messenger(new IncomingHandler());
  	
    void doBindService() {
        //bindService from the activity's context, use the service intent as the message recipient
    	
        if (!mIsBound) {
    		try
    		{
    			// The service intent's action is the package name plus ".CompanyMessageService".
    			// If binding throws, mIsBound stays false.
    			String msgClass = this.getApplicationContext().getPackageName()+".CompanyMessageService";
    			Intent i = new Intent(msgClass);
    			mIsBound = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    		}
    		catch( Exception e )
    		{
    			
    		}
     
        }
    }
    void doUnbindService() {
        if (mIsBound) {
            if (mService != null) {
                try {
                    // Message 2 with our replyTo tells the service this client is leaving. It
                    // pairs with message 1 sent on connect.
                    Message msg = Message.obtain(null, ValvozoMessageService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    //there is nothing special we need to do if the service has crashed.
                }
            }
            //Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;

        }
    }
    
  //Once the callback has been set up, the client can talk to the service.
  	volatile Messenger mService = null;
  	volatile boolean mIsBound;
  	volatile boolean mDestroyed;

  	//Class for interacting with the main interface of the service.
  	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);

			try {
				// Message 1 with replyTo registers this client, so the service can send message 3
				// back to IncomingHandler.
				Message msg = Message.obtain(null, ValvozoMessageService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
            } catch (RemoteException e) {
                //In this case the service has crashed before we could even do anything with it
            }
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// 注销
		try {
            doUnbindService();
        } catch (Throwable t) {
            Log.e("ValvozoMessageActivity", "Failed to unbind from the service", t);
        }
		
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		super.onDestroy();
	}
	
	public ValvozoMessageInterface getMessageInterface()
	{
		return this;
	}
	
	
	@Override
	public void sendMessage(ChatItemData cd) {
		// 将消息发送给服务器
		try {
			Message msg;

			// A null item sends what 13 with arg1 1 and no data. Otherwise what 4 carries the
			// item's bundle and our replyTo.
			if (cd == null) {
				msg = Message.obtain(null, ValvozoMessageService.MSG_OPEN_NOTIFICATION, 1, 0);
			} else {
				msg = Message.obtain(null, ValvozoMessageService.MSG_SEND_CHAT_DATA);
				msg.replyTo = mMessenger;

				// assume for right now we only send the single message
				Bundle b = new Bundle();
				cd.toBundle(b);

				msg.setData(b);
			}

			// When not connected, a background thread checks every 500 ms until mService is set
			// or the activity is destroyed, then sends on the UI thread.
			if (mService == null) {
				// 服务没有启动
				bindServiceIfNeeded();// 尝试启动
				final Message message =msg;
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						while( mService==null && !mDestroyed ) {
							try {
								Thread.sleep(500);
							}
							catch(Exception e){
							}
						}
						final Messenger service = mService;
						if (service == null) return;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									service.send( message );
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}});
					}}).start();
				 
				
			} else {
				mService.send(msg);
			}

		} catch (RemoteException e) {

		}
	}
	
	/**
	 * Handler of incoming messages from the service.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_NEW_MESSAGE_DATA is handled: a new-message count for a board. A message without a bundle
			// is reported as board 0, count 0.
			switch (msg.what) {
			case ValvozoMessageService.MSG_NEW_MESSAGE_DATA:
				Bundle b = msg.getData();
				if (b!=null)
				{
					newMessageReceived( b.getLong("boardid"),b.getInt("count"));
				}
				else
					newMessageReceived( 0,0);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	
	public ProgressDialog myProgressBox;
	
	public void showProgress( String theTitle,String theMessage )
	{
		// Shows an indeterminate dialog. hideProgress dismisses it and clears the field, and does
		// nothing when none is shown.
		hideProgress();
		myProgressBox = ProgressDialog.show(this, theTitle, theMessage, true);
	}
	
	public void hideProgress( )
	{
		if( myProgressBox!=null )
		{
			myProgressBox.dismiss();
			myProgressBox = null;
		}
	}
}
