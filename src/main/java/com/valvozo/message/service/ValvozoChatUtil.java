package com.valvozo.message.service;

import com.valvozo.android.service.ValvozoChatClient;

/**
 * Makes the chat client of the message service: the WebSocket client of the chat server.
 */
public class ValvozoChatUtil {

	public static ValvozoChatClientInterface createClient() {
		return new ValvozoChatClient();
	}
}
