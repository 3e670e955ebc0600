/*
 * An informational screen that inflates the columnview_more layout under a title bar with both
 * side buttons hidden. All IColumnView callbacks do nothing and return 0, and its only state is
 * the title bar and the host activity.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;

import org.json.JSONObject;

public class CV_QuitApp extends RelativeLayout implements IColumnView {
	TitleBar tb;
	Activity act;
	/**
	 * Without attributes nothing is inflated, so tb stays null and getTitleBar returns null.
	 */
	public CV_QuitApp(Context context) {
		super(context);
	}
	public CV_QuitApp(Context context,AttributeSet attrs) {

		super(context,attrs);
		act = (Activity)context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_more, this);
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.left().setVisibility(GONE);
		tb.right().setVisibility(GONE);
		tb.title().setText("关于我们");
	
	}
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		return 0;
	}
	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return 0;
	}
	@Override
	public int onActivite() {
		return 0;
	}
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	@Override
	public void setParams(JSONObject p) {
		
	}

}
