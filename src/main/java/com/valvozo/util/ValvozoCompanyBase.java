package com.valvozo.util;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.command.ICommandReactor;

import org.json.JSONObject;

/**
 * What column views, tasks and command reactors need from the activity hosting them: the command
 * bus, the app configuration and the managed database.
 */
public interface ValvozoCompanyBase {

	public JSONObject getValvozoApp();

	public String getApplicationPackageName();

	public Activity getActivity();

	public void doCommand(int cid, Object param1, Object param2);

	public int onCommandFinished(ICommandReactor r, ValvozoCompanyTask t);

	public SQLiteDatabase getManagedDatabase();

	public void closeManagedDatabase();

	public IColumnView getCurrentColumnView();

	public long getCompanyId();

	public JSONObject getPluginDesc();
}
