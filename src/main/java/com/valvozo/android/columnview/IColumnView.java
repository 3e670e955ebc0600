/*
 * Contract for a column view: it exposes its title bar, receives JSON parameters, answers
 * pre-command and activation calls with int codes, and is told when a command's task finishes.
 */
package com.valvozo.android.columnview;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.view.TitleBar;

import org.json.JSONObject;

public interface IColumnView {
	public TitleBar getTitleBar();
	
	public int preCommand(int command,Object target,Object data);
	public void setParams(JSONObject params);
	public int onActivite();
	public int onCommandFinished(ICommandReactor command,ValvozoCompanyTask task);
}
