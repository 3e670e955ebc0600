package com.valvozo.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * Vertical twin of ZSHorizontalScrollView: lets its single child be dragged past either scroll
 * end and springs it back on release.
 */
public class ZSVerticalScrollView extends ScrollView {
	private View mView;
	private float y;
	private Rect mRect = new Rect();
	int i = 0;

	public ZSVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			mView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mView != null) {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void commOnTouchEvent(MotionEvent ev) {
		if (mRect.isEmpty()) {
			mRect.set(mView.getLeft(), mView.getTop(), mView.getRight(),
					mView.getBottom());
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float nowY = ev.getY();
			int deltaY = (int) (y - nowY);
			y = nowY;
			i = mView.getTop();
			// the child moves itself only when scrolled fully to one end
			if (isNeedMove()) {
				if (mView.getTop() - deltaY < 1000
						&& mView.getTop() - deltaY > -1000) {
					mView.layout(mView.getLeft(), mView.getTop() - deltaY,
							mView.getRight(), mView.getBottom() - deltaY);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mRect.isEmpty() && i != 0) {
				animation();
			}
			break;
		}
	}

	private boolean isNeedMove() {
		int offset = mView.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		// 0是最上边，后面那个是最下边
		return scrollY == 0 || scrollY == offset;
	}

	private void animation() {
		// slides from the dragged place back to the resting one
		TranslateAnimation ta = new TranslateAnimation(0, 0, mView.getTop() - mRect.top, 0);
		ta.setDuration(500);
		mView.startAnimation(ta);
		mView.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		mRect.setEmpty();
	}
}
