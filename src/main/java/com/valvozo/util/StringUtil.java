package com.valvozo.util;

public class StringUtil {

	/**
	 * Gives "" for null, any other string unchanged (the text "null" included).
	 */
	public static String checkNull(String s) {
		if (s == null)
			return "";
		return s;
	}
}
