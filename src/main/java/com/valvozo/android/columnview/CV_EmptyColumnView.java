/*
 * Placeholder column view that inflates a layout with a title bar and a content area and hides
 * both side buttons of the title bar. Each IColumnView callback does nothing and returns 0, so the
 * view only supplies its title bar and content container. Only the two-argument constructor
 * inflates the layout; the one-argument one leaves tb and act null.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;

import org.json.JSONObject;

public class CV_EmptyColumnView extends RelativeLayout implements IColumnView{
	TitleBar tb;
	Activity act;
	public CV_EmptyColumnView(Context context) {
		super(context);
	}
	
	public CV_EmptyColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity)context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_empty, this);
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.left().setVisibility(View.GONE);
		tb.right().setVisibility(View.GONE);
	}

	/**
	 * Looked up on each call, so it returns null when the one-argument constructor skipped
	 * inflation.
	 */
	public RelativeLayout getContentView(){
		return (RelativeLayout)findViewById(R.id.content_view);
	}

	@Override
	public void setParams(JSONObject tempParam) {
		
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int preCommand(int command_id, Object param1, Object param2) {
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic,ValvozoCompanyTask t) {
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}
}
