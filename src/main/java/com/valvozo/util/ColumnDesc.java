package com.valvozo.util;

import android.view.View;

import org.json.JSONObject;

/**
 * One tab of the main screen: its title, its column view and the column JSON it was built from.
 */
public class ColumnDesc {
	public String title;
	public View view;
	public JSONObject json;
}
