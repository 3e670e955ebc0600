/*
 * Holds the single server address used for Alipay interface calls.
 */
package com.valvozo.android.alipay;

/**
 * 定义接口交互地址
 */

public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
