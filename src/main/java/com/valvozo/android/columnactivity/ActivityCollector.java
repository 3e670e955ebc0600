/*
 * Keeps one static map from a string key to an activity, so code anywhere in the app can finish a
 * single registered activity or every one of them; entries stay until they are removed by key.
 */
package com.valvozo.android.columnactivity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ActivityCollector {

	public static HashMap<String, Object> activities = new HashMap<String, Object>();
	
	public static void addActivity(String function,Activity activity) {
		// A second activity added under the same key replaces the first.
		activities.put(function, activity);
	}
	
	public static void removeActivity(String function){
		if (activities.containsKey(function)) {
			activities.remove(function);
		}
	}

	/**
	 * Finishing does not remove entries from the map; each activity has to call removeActivity
	 * itself.
	 */
	public static void finishAll() {
		Set<Entry<String, Object>> es = activities.entrySet();
		for (Iterator<Entry<String, Object>> it = es.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();

			Activity activity = (Activity) entry.getValue();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
	
	public static void finishOne(String function){
		Activity activity = (Activity) activities.get(function);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
