/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (can't be had here).
 * Only the setters the app calls; the address wish and the scan span change what LocationClient
 * does, the others have no effect here (the stand-in knows one coordinate type, bd09ll).
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean needAddress;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setOpenGps(boolean open) {
	}

	/** Milliseconds between fixes once started; below 1000 the client makes no repeated fixes. */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void setProdName(String name) {
	}
}
