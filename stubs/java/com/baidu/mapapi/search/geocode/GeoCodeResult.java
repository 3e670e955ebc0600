/*
 * Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult of the Baidu map SDK (can't be had
 * here): the app names the type only; the stand-in does no forward geocoding.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
