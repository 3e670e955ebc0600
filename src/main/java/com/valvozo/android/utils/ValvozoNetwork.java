/*
 * Static checks of whether the device has a usable network, both through ConnectivityManager. One
 * looks at the Wi-Fi and mobile entries separately, and the other looks at the active network.
 */
package com.valvozo.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ValvozoNetwork {
	/**
	 * A missing Wi-Fi or mobile NetworkInfo counts as neither available nor connected. Otherwise
	 * either network being available, and either being connected, gives true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// The two halves are checked on their own, so Wi-Fi being available while only mobile is
		// connected still gives true.
		if (((mWifi != null && mWifi.isAvailable()) || (mMobile != null && mMobile.isAvailable()))
				&& ((mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected()))) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 网络连接是否可用
	 */
	public static boolean isConnectionAvailable(Context cotext){
		// This stays true if no ConnectivityManager is returned, so that case is reported as
		// connected.
		boolean isConnectionOK = true;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) cotext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// No active network, or an active one that is not connected, gives false.
			if (networkInfo == null
					|| !networkInfo.isConnected())
				isConnectionOK = false;
			else
				isConnectionOK = true;
		}
		return isConnectionOK;
	}
}
