/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (can't be had here).
 * The device is where the setting says (Places: the first place). Fixes reach the listeners on
 * the main thread, as the SDK delivers them: one for each requestLocation() while started, and
 * one every scan span (when it is 1000 ms or more) from start() to stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			report();
			handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			handler.postDelayed(repeat, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					report();
				}
			});
		}
	}

	private void report() {
		if (!started || Places.all().isEmpty()) {
			return;
		}
		Places.Place here = Places.all().get(0);
		BDLocation fix = new BDLocation(here.latitude, here.longitude, option.needAddress ? here.address : null);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(fix);
		}
	}
}
