/*
 * Reads the current address from the application object on the background thread. Back on the UI
 * thread, it passes the address to the activity as command 740, unless the value is the
 * "NETWORK_ERROR" string.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;

import com.valvozo.android.utils.ValvozoLBSApplication;
import com.valvozo.util.ValvozoCompanyBase;

@SuppressLint({ "ParserError", "NewApi" })
public class ValvozoGetLocationInfoTask extends ValvozoCompanyTask{

	public ValvozoGetLocationInfoTask(ValvozoCompanyBase act) {
		super(act);
	}

	
	
	String		resultString ;
	
	@Override
	public String getCommdName(){ 
		return "ValvozoGetLocationInfoTask";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
	    StringBuilder sb = new StringBuilder();
	    
	    // The cast only works when the app's Application class is ValvozoLBSApplication; otherwise
	    // a ClassCastException is thrown.
	    ValvozoLBSApplication app = (ValvozoLBSApplication)act.getActivity().getApplication();
	    resultString = app.getAddress();
	    
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// The sentinel is dropped without notice, so the activity gets no command for that run.
		if ( "NETWORK_ERROR".equals(resultString) ){
			
		}else{
			 act.doCommand(740, resultString, null);
		}
		
	}

}
