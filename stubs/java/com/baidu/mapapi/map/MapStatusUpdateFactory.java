/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdateFactory of the Baidu map SDK (can't be had here).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	/** Moves the centre, keeps the zoom. */
	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(center, 0);
	}

	/** Sets the zoom level, keeps the centre. */
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
