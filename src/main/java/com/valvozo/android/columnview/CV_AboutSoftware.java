/*
 * Shows a static screen from a fixed layout, with a title bar whose left and right buttons are
 * hidden. Every IColumnView callback does nothing and returns 0. The only state kept is the title
 * bar, which getTitleBar hands back to the host.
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

/**
 * @remark 关于软件
 */
public class CV_AboutSoftware extends RelativeLayout implements IColumnView{
	
	Activity act;
	TitleBar tb;
	
	public CV_AboutSoftware(Context context) {
		super(context);
	}
	
	public CV_AboutSoftware(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		// The context is cast to Activity, so this constructor needs an Activity context or it
		// throws ClassCastException.
		act = (Activity)context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.columnview_more, this);		
		
  		//初始化TitleBar
  		tb = (TitleBar)findViewById(R.id.titleBar);
  		tb.left().setVisibility(View.GONE);
  		tb.right().setVisibility(View.GONE);
  		tb.title().setText("关于我们");
	}
	
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		return 0;
	}

	@Override
	public void setParams(JSONObject js) 
	{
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
}
