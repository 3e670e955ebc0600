package com.valvozo.android.service;

/**
 * 发消息接口
 *
 */
public interface ValvozoMessageInterface {

	public abstract void sendMessage(ChatItemData chatItemData);


}
