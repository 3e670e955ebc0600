package com.valvozo.util;

import android.app.Activity;

import java.io.File;

/**
 * Wipes the local data of the app before it goes back to login: every database (login info,
 * ticket, cached lists) and the cache folder. The "userInfo" preferences stay, so the login screen
 * can still offer the last user name and company.
 */
public class DataCleanManager {
	Activity act;

	public DataCleanManager(Activity act) {
		this.act = act;
	}

	public void cleanAll() {
		// The activity keeps its database open; close it before the file goes.
		((ValvozoCompanyBase) act).closeManagedDatabase();
		for (String name : act.databaseList()) {
			act.deleteDatabase(name);
		}
		deleteContent(act.getCacheDir());
	}

	private void deleteContent(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteContent(f);
			f.delete();
		}
	}
}
