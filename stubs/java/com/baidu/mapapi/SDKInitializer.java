/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK (can't be had here): the
 * stand-in map needs no start-up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
