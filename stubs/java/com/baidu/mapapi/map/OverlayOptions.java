/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK (can't be had here): what
 * BaiduMap.addOverlay takes; the stand-in draws markers only (MarkerOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
