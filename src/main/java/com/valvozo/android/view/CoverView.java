/*
 * An overlay inflated from view_cover that shows a progress bar with a status line. Callers change
 * the text through setStatusText or the returned TextView, and can hide the spinner once work is
 * done.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;

public class CoverView extends RelativeLayout {
	Activity act;
	TextView statusText;
	
	public CoverView(Context context) {
		super(context);
	}

	
	public CoverView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.act=(Activity) context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.view_cover, this);

		// Kept in a field so setStatusText and getStatusView share the same TextView without
		// searching the tree again.
		statusText=(TextView)findViewById(R.id.statusText);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStatusText(String string) {
		statusText.setText(string);
	}

	public TextView getStatusView() {
		return statusText;
	}


	public void hideProgressBar() {
		// GONE also frees the bar's layout space, so the remaining views can reflow.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);		
	};
}
