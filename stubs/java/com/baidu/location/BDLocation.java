/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (can't be had here): one fix,
 * as LocationClient reports it. Only the members the app calls.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String address;

	BDLocation(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, or null when the client's option did not ask for it (setIsNeedAddress). */
	public String getAddrStr() {
		return address;
	}
}
