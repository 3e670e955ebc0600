/*
 * Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu map SDK (can't be had here).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
