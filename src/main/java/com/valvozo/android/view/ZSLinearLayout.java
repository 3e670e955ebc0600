package com.valvozo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener when its size changes, e.g. when the soft keyboard opens or
 * closes under a screen that resizes.
 */
public class ZSLinearLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ZSLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the first layout (from 0 x 0) is no resize
		if (mListener != null && oldw != 0 && oldh != 0) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
