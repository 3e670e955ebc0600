/*
 * Stand-in for com.baidu.mapapi.model.LatLng of the Baidu map SDK (can't be had here): a point
 * in Baidu coordinates (bd09ll).
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
