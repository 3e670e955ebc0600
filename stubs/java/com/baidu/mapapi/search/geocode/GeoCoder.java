/*
 * Stand-in for com.baidu.mapapi.search.geocode.GeoCoder of the Baidu map SDK (can't be had here).
 * Reverse geocoding answers, on the main thread as the SDK does, with the address of the place of
 * the setting (com.baidu.location.Places) nearest to the point; with no places the result is null.
 * After destroy() no result reaches the listener.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.Places;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Places.Place p = Places.nearest(option.location.latitude, option.location.longitude);
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(p == null ? null : new ReverseGeoCodeResult(p.address, option.location));
				}
			}
		});
	}
}
