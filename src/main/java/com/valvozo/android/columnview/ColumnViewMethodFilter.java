/*
 * Declares two int-returning hooks: one per command, one per JSON parameter set.
 */
package com.valvozo.android.columnview;

import org.json.JSONObject;

public interface ColumnViewMethodFilter {
	public int preCommand(int command,Object target,Object data);
	public int doCategory(JSONObject params);
}
