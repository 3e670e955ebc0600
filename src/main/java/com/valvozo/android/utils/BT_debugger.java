/*
 * Logs a message at warning level under the fixed tag ZZ.
 */
package com.valvozo.android.utils;

import android.util.Log;

public class BT_debugger {

	public static void showIt (String t) {
		String LOGTAG = "ZZ";

		Log.w(LOGTAG, t);
	}
}
