/*
 * Implements LocationListener with empty callbacks, so location and provider events reaching it
 * have no effect.
 */
package com.valvozo.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class ValvozoLocationListener implements LocationListener {
	private String provider;

	private static void start() {
	}

	private static void stop() {
	}

	@Override
	public final void onLocationChanged(Location location) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
