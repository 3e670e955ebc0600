/*
 * Supplies indexed filter buttons, each with a title and JSON options, and is told which option
 * was picked.
 */
package com.valvozo.android.view;

import java.util.List;

import org.json.JSONObject;

public interface MoreFunctionItemFilter {
	public int getFilterButtonCount();
	public String getFilterButtonTitle(int index);
	public List<JSONObject> getFilterButtonItem(int index);
	public void filterButtonSelected(int buttonIndex, int selectIndex);
}
