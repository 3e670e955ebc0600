/*
 * Handles the start-up command without a background task. doCommand records the command and its
 * parameters and resets one stored value, and onTaskResult does nothing. setValvozoBase must be
 * called first, because doCommand reads the activity from the base.
 */
package com.valvozo.android.command;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoCompanyBase;

public class StartAppReactor implements ICommandReactor{

	ValvozoCompanyBase act;
	int commandId = 0;
	@Override
	public int getCommandId() {
		return commandId;
	}

	Object param1;
	Object param2;
	
	@Override
	public Object getParam1() {
		return param1;
	}
	@Override
	public Object getParam2() {
		return param2;
	}

	@Override
	public String doCommand(int cmd, Object p1, Object p2) {
		commandId = cmd;
		param1 = p1;
		param2 = p2;
		DT_ValvozoDataUtil du = new DT_ValvozoDataUtil(act.getActivity());
		// Writes 0 under load_message_complete, overwriting any value left from an earlier run.
		du.setLong("load_message_complete", 0);
		return null;
	}
	
	@Override
	public void setValvozoBase(ValvozoCompanyBase base) {
		act = base;
	}

	@Override
	public String onTaskResult(ValvozoCompanyTask task) {
		return null;
	}


}
