package com.valvozo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of a file download's percentage (0 to 100). The file detail sets -1 when the
 * download failed, which the bar shows as empty.
 */
public class ValvozoPrograssBarView extends ProgressBar {

	public ValvozoPrograssBarView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
