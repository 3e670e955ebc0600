/*
 * A menu row: tapping its inner layout passes the command id and the two parameters stored by
 * setAction to the hosting activity's doCommand.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.util.ValvozoCompanyBase;

public class MenuItem extends RelativeLayout {

	Activity act;
	TextView title;
	int commandId;
	Object cmdParam1;
	Object cmdParam2;
	
	public void setTitle(String t) {
		title.setText(t);
	}
	/**
	 * The values are read at click time, so the action can be set or changed at any point after
	 * construction.
	 */
	public void setAction(int cmdId, Object param1, Object param2) {
		commandId = cmdId;
		cmdParam1 = param1;
		cmdParam2 = param2;
	}
	public MenuItem(Context context) {
		super(context);

	}

	/**
	 * The context must be an Activity that is a ValvozoCompanyBase. Only this constructor inflates
	 * the layout, so setTitle depends on it.
	 */
	public MenuItem(final Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menu_item, this);
		title = (TextView) this.findViewById(R.id.menuName);

		// Clicks are taken on the inner menu_layout, not on this view, so only taps inside that
		// layout run the command.
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		menuLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((ValvozoCompanyBase)act).doCommand(commandId, cmdParam1, cmdParam2);
			}});
	}

}
