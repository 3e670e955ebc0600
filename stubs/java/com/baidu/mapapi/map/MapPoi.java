/*
 * Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK (can't be had here): a point of
 * interest the user tapped on the map (MapView draws the places of the setting as such).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
	private final LatLng position;

	MapPoi(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
