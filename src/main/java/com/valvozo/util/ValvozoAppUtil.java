package com.valvozo.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image URLs of users and functions, and lookups in the app configuration. Skins live in the
 * config array "skins" (objects with an "id"); a column names its skin with "skin", and the
 * config's own "skin" names the default one.
 */
public class ValvozoAppUtil {

	public static String faceImageUrl(long userId) {
		return "http://images.example/userFaceImage.jsp?uid=" + userId;
	}

	/**
	 * The thumbnail of the face: the face URL with "&sz=1", as chat images ask for theirs.
	 */
	public static String faceSubnailUrl(long userId) {
		return faceImageUrl(userId) + "&sz=1";
	}

	public static String functionImageUrl(long functionId) {
		return "http://images.example/functionImage.jsp?fid=" + functionId;
	}

	/**
	 * True when the task in front shows one of this app's activities; with no task known the app
	 * counts as not in front.
	 */
	public static boolean isCurrentActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
		}
		return false;
	}

	/**
	 * The first column whose "function" equals function, null if none. A column without
	 * "function" ends the search with null, as ValvozoBaseActivity.getColumnByFunction does.
	 */
	public static JSONObject getColumnByFunction(JSONObject valvozoApp, int function) {
		try {
			JSONArray columns = valvozoApp.getJSONArray("columns");
			for (int i = 0; i < columns.length(); i++) {
				JSONObject jsonObject = columns.getJSONObject(i);
				if (jsonObject.getInt("function") == function)
					return jsonObject;
			}
		} catch (Exception e) {}
		return null;
	}

	/**
	 * The skin named by the column with this id, null when the column or its skin is missing. A
	 * column without "id" ends the search, as ValvozoBaseActivity.getColumnById does.
	 */
	public static JSONObject getColumnSkin(JSONObject valvozoApp, long columnId) {
		try {
			JSONArray columns = valvozoApp.getJSONArray("columns");
			for (int i = 0; i < columns.length(); i++) {
				JSONObject jsonObject = columns.getJSONObject(i);
				if (jsonObject.getLong("id") == columnId) {
					if (jsonObject.has("skin"))
						return getSkinById(valvozoApp, jsonObject.getLong("skin"));
					return null;
				}
			}
		} catch (Exception e) {}
		return null;
	}

	public static JSONObject getSkinById(JSONObject valvozoApp, long skinId) {
		try {
			JSONArray skins = valvozoApp.getJSONArray("skins");
			for (int i = 0; i < skins.length(); i++) {
				JSONObject skin = skins.getJSONObject(i);
				if (skin.getLong("id") == skinId)
					return skin;
			}
		} catch (Exception e) {}
		return null;
	}

	/**
	 * The skin named by the config's "skin", null without one.
	 */
	public static JSONObject getSkinDefault(JSONObject valvozoApp) {
		try {
			if (valvozoApp.has("skin"))
				return getSkinById(valvozoApp, valvozoApp.getLong("skin"));
		} catch (Exception e) {}
		return null;
	}
}
