/*
 * Calls CrashHandler.sendCrashReportsToServer on an AsyncTask background thread with the
 * activity's application context; the Integer parameter and result carry no data.
 */
package com.valvozo.company_18835;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

@SuppressLint("ParserError") public class ValvozoSendCrashTask extends
		AsyncTask<Integer, Integer,Integer > {

	Activity act;
	public ValvozoSendCrashTask(Activity act)
	{
		this.act=act;
	}
	@Override
	protected Integer doInBackground(Integer... arg0) {
		CrashHandler.sendCrashReportsToServer(act.getApplicationContext());
		return 0 ;
	}

	
	
	

	
}
