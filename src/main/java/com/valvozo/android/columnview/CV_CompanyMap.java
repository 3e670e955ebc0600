/*
 * Shows a static "about us" screen: it inflates the columnview_more layout and hides both title
 * bar buttons. Every command hook returns 0 and ignores its input, and setParams ignores its
 * argument. The single-argument constructor leaves act and tb null, so getTitleBar returns null
 * for a view made that way.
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

public class CV_CompanyMap extends RelativeLayout implements IColumnView {
	TitleBar tb;
	Activity act;
	
	public CV_CompanyMap(Context context) {
		super(context);
	}
	
	
	public CV_CompanyMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_more, this);
		tb = (TitleBar) this.findViewById(R.id.titleBar);
		tb.left().setVisibility(View.GONE);
		tb.right().setVisibility(View.GONE);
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
	public void setParams(JSONObject js) {
	}
}
