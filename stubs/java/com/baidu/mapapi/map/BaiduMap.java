/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (can't be had here): the state
 * of one MapView (centre, zoom, markers, tap listener). Only the members the app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	OnMapClickListener clickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) {
			center = update.center;
		}
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		view.invalidate();
	}

	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			markers.add((MarkerOptions) options);
			view.invalidate();
		}
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/** The stand-in draws no "my location" layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}
}
