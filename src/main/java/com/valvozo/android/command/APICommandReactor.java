/*
 * Runs the API-backed commands. doCommand records the command and its parameters, then builds a
 * ValvozoCompanyAPITask carrying the stored company id and this reactor, and starts it for the
 * banner and menu commands. The task reports back through onTaskResult, which either asks the base
 * to run the next command in the chain or reports this reactor finished. setValvozoBase must be
 * called before doCommand, because doCommand reads the activity from act.
 */
package com.valvozo.android.command;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoCompanyBase;

public class APICommandReactor implements ICommandReactor{

	ValvozoCompanyBase act;
	int commandId = 0;
	Object param2;
	Object param1;
	@Override
	public int getCommandId() {
		return commandId;
	}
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
		ValvozoCompanyAPITask apiTask = new ValvozoCompanyAPITask(act);
		apiTask.setCompanyId(du.getCompanyId());
		apiTask.setCommand(cmd, p1, p2);
		apiTask.setCommandReactor(this);
		// 210: banner, 220: menu
		if(210==cmd){
			apiTask.setAction("banner");
			apiTask.execute(0);
		}else if(220==cmd){
			apiTask.setAction("menu");
			apiTask.execute(0);
		}
			
		// Only 210 and 220 start the task; any other id returns here without making a request.
		return null;
	}
	
	@Override
	public void setValvozoBase(ValvozoCompanyBase base) {
		act = base;
	}
	@Override
	public String onTaskResult(ValvozoCompanyTask task) {
		
		// after the banner load the menu, after the menu continue with commands 300 and 10
		if(210==task.getCommandId()){
			act.doCommand(220, null, null);
		}else if(220==task.getCommandId()){
			act.doCommand(300, null, null);
			act.doCommand(10, null, null);
		}else{
			act.onCommandFinished(this,null);
		}
		return null;
	}
	

}
