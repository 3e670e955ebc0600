package com.valvozo.message.service;

import android.content.Context;

/**
 * The chat connection the message service keeps open: it reports new messages to the service
 * through setChatInterface, and is started again whenever isDead says it has gone quiet.
 */
public interface ValvozoChatClientInterface {

	public void setContext(Context context);

	public void setChatInterface(ValvozoChatInterface chatInterface);

	public boolean isDead();

	public void start();

	public void stop();

	public void sendHeartbeat();
}
