/*
 * A static QR-code screen. The XML constructor inflates its layout and sets up a title bar with
 * the left button visible and the right one hidden. Every IColumnView callback does nothing and
 * returns 0, so commands, parameters and task results never change the view.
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

public class CV_QR_Codes extends RelativeLayout implements IColumnView {
	TitleBar tb;
	Activity act;
	
	/**
	 * This constructor skips inflation, leaving tb and act null, so getTitleBar returns null.
	 */
	public CV_QR_Codes(Context context) {
		super(context);
	}
	
	 public CV_QR_Codes(Context context, AttributeSet attrs) {

        super(context,attrs);
        act = (Activity)context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.columnview_qr_code, this);
        tb = (TitleBar)findViewById(R.id.titleBar);
        tb.title().setText("二维码");
        tb.left().setVisibility(VISIBLE);
        tb.right().setVisibility(GONE);
        
    }
	@Override
	public void setParams(JSONObject js) {
	} 

	
	@Override
	public TitleBar getTitleBar() {
		return tb;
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
}
