package com.valvozo.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.company_18835.CrashHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Application of the app, extended by ValvozoLBSApplication. Every activity registers itself through
 * addActivity (called by reflection); switching between the login screens and the main screen
 * closes the registered activities.
 */
public class ValvozoBaseApplication extends Application {
	ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.init(this);
		// the screen the message service's notification opens (CompanyMessageService reads it)
		new DT_ValvozoDataUtil(this).setCompanyClass(getPackageName() + ".ValvozoCompanyMainActivity");
	}

	public void addActivity(Activity act) {
		// forget the activities that are closed already
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing())
				it.remove();
		}
		activities.add(act);
	}

	/**
	 * Called after a login or registration stored its reply as login info. The user name, user id
	 * and company are kept in the "userInfo" preferences (they outlive the login info, so the login
	 * screen can offer them again), then the main screen replaces the login screens.
	 */
	public void startLogging(Activity act) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		JSONObject lf = d.getLoginInfo();
		SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
		try {
			editor.putLong("userid", lf.getLong("userid"));
			editor.putString("username", lf.getString("username"));
			editor.putLong("companyid", lf.getLong("companyId"));
			editor.putString("companyname", lf.getString("companyName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
		startMainActivity();
	}

	/**
	 * Opens the main screen, found by class name as the message service does, and closes the
	 * others.
	 */
	public void startMainActivity() {
		try {
			Class<?> cls = Class.forName(getPackageName() + ".ValvozoCompanyMainActivity");
			restartWith(new Intent(this, cls));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the login column (function 20), as the splash screen does, and closes the others.
	 */
	public void startLoginActivity() {
		Intent i = new Intent(this, ColumnActivity.class);
		try {
			JSONStringer js = new JSONStringer();
			js.object().key("function").value(20L).key("category").value(0)
			.key("login_for_action").value(false)
			.endObject();
			i.putExtra("json_object", js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		restartWith(i);
	}

	void restartWith(Intent i) {
		// started from the application, so it needs a task of its own
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		for (Activity act : activities) {
			act.finish();
		}
		activities.clear();
	}
}
