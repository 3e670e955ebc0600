/*
 * A LinearLayout that moves itself up and down in two ways. In the first, setAnimationParam fixes
 * the start, the end and the velocity, and each step() call sets the top margin from the time that
 * has passed. In the second, setPlay drops the view in from above the screen and setPlayOut lifts
 * it back out, both with a TranslateAnimation. The show and hide listeners keep isFinish false
 * while an animation runs and set isShow when it ends, and isShow() and isFinish() report these
 * flags. Both step and setPlay read endYPos, so setAnimationParam gives both their target.
 */
package com.valvozo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class AnimationMenuItem extends LinearLayout {
	int startYPos;
	int endYPos;
	float velocity;
	long startTime;
	boolean isShow = false;
	boolean isFinish = true;

	public AnimationMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationMenuItem(Context context) {
		super(context);
	}

	/**
	 * Velocity is in pixels per millisecond, as step() uses it. The view must already have
	 * LinearLayout.LayoutParams, so it must sit in a LinearLayout, or the cast fails.
	 */
	public void setAnimationParam(int startY, int endY, float velocity) {
		this.startYPos = startY;
		this.endYPos = endY;
		this.velocity = velocity;
		// The clock starts here, so the first step() measures time from this call.
		startTime = System.currentTimeMillis();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.topMargin = startYPos;
		setLayoutParams(lp);
	}

	/**
	 * Only the clock restarts. The next step() works out the margin from startYPos again, so the
	 * item jumps back to its start.
	 */
	public void reset() {
		startTime = System.currentTimeMillis();
	}

	public void step() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		long timeSpan = System.currentTimeMillis() - startTime;
		// Example: startYPos 0, velocity 0.5 and 400 ms passed give a margin of 200.
		int newPos = (int) (timeSpan * velocity + startYPos);
		// Once newPos reaches endYPos the margin keeps its last value below it and is not snapped
		// to endYPos. This check stops the movement only for downward motion.
		if (newPos < endYPos) {
			lp.topMargin = newPos;
			setLayoutParams(lp);
		}
	}

	public void setPlay(int duration) {
		int HEIGHT = getResources().getDisplayMetrics().heightPixels;
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// TranslateAnimation offsets are measured from the view's laid-out position. With a 1920
		// px screen the view starts 1160 px above it and ends endYPos below it.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -HEIGHT
				/ 2 - 200, endYPos);
		// Fill-after keeps the view at its final offset once the animation has ended.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setStartOffset(0);
		BounceInterpolator bi = new BounceInterpolator();
		animation.setInterpolator(new AnticipateOvershootInterpolator(2.0F,
				1.0F));
		// This listener marks the item shown when the animation ends. setPlayOut uses hideListener,
		// which marks it hidden.
		animation.setAnimationListener(showListener);
		startAnimation(animation);
	}

	public void setPlayOut(int duration) {
		int HEIGHT = getResources().getDisplayMetrics().heightPixels;
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		getMeasuredHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, endYPos,
				-HEIGHT / 2 - 200);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setStartOffset(0);
		BounceInterpolator bi = new BounceInterpolator();
		animation.setInterpolator(new AnticipateOvershootInterpolator(2.0F,
				1.0F));
		// The hide listener clears isShow when the lift-out ends.
		animation.setAnimationListener(hideListener);
		startAnimation(animation);
	}

	public boolean isShow() {
		return isShow;
	}

	public boolean isFinish() {
		return isFinish;
	}

	// 动画状态监听
	Animation.AnimationListener showListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// isFinish is false from the start of the animation until onAnimationEnd.
			isFinish = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isFinish = true;
			// isShow turns true only at the end, so during the drop it still reads false.
			isShow = true;
		}
	};
	Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			isFinish = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isFinish = true;
			// As with showing, isShow only changes once the lift-out has fully ended.
			isShow = false;
		}
	};
}
