package com.valvozo.message.service;

/**
 * What the chat client asks of the message service: a new message is waiting on a board, and the
 * device ticket the connection is opened with.
 */
public interface ValvozoChatInterface {

	public void notifyNewMessage(long boardId, String ticket);

	public String getClientTicket();
}
