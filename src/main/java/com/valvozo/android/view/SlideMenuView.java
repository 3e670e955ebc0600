package com.valvozo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Container that slides between a menu and the main screen. The first child is the menu: it is as
 * wide as its layout width asks and lies left of the screen; the second child is the main screen
 * and fills the container. Opening the menu scrolls the content right by the menu width.
 */
public class SlideMenuView extends ViewGroup {
	private static final int SLIDE_DURATION = 300;
	private Scroller mScroller;
	private boolean mainScreenShowing = true;

	public SlideMenuView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public SlideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		View menu = getChildAt(0);
		menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), exactHeight);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		menu.layout(-menu.getMeasuredWidth(), 0, 0, b - t);
		getChildAt(1).layout(0, 0, r - l, b - t);
	}

	public boolean isMainScreenShowing() {
		return mainScreenShowing;
	}

	public void openMenu() {
		mainScreenShowing = false;
		slideTo(-getChildAt(0).getMeasuredWidth());
	}

	public void closeMenu() {
		mainScreenShowing = true;
		slideTo(0);
	}

	private void slideTo(int x) {
		mScroller.abortAnimation();
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SLIDE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
