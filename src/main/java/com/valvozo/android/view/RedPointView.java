package com.valvozo.android.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red badge (a dot, or a count when given text) laid over a target view. The target is moved
 * into a FrameLayout that takes its place and its layout params in the parent; the badge sits in
 * that frame too, so it can be found in the target's part of the view tree. It starts hidden.
 */
public class RedPointView extends TextView {

	public RedPointView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = dipToPixels(4);
		setPadding(pad, 0, pad, 0);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP));
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Text size in sp.
	 */
	public void setSizeContent(int size) {
		setTextSize(size);
	}

	public void setColorContent(int color) {
		setTextColor(color);
	}

	public void setColorBg(int color) {
		float r = dipToPixels(10);
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		bg.getPaint().setColor(color);
		setBackgroundDrawable(bg);
	}

	/**
	 * Places the badge in the target's frame by two Gravity values, e.g.
	 * (Gravity.RIGHT, Gravity.TOP) for the top right corner.
	 */
	public void setPosition(int horizontalGravity, int verticalGravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = horizontalGravity | verticalGravity;
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
