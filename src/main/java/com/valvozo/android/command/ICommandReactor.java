/*
 * Contract for a command handler: bind it to the base with setValvozoBase, start it with
 * doCommand, and feed finished tasks back through onTaskResult.
 */
package com.valvozo.android.command;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.util.ValvozoCompanyBase;

public interface ICommandReactor {
	public int getCommandId();
	public Object getParam1();
	public Object getParam2();
	public String doCommand(int command,Object param1,Object param2);
	public String onTaskResult(ValvozoCompanyTask task);
	public void setValvozoBase(ValvozoCompanyBase act);
}
