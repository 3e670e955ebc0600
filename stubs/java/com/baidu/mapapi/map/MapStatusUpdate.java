/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (can't be had here): a
 * change of the map's centre or zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng center;
	final float zoom;

	MapStatusUpdate(LatLng center, float zoom) {
		this.center = center;
		this.zoom = zoom;
	}
}
