/*
 * Horizontal scroll view with a rubber-band pull at both ends: onTouchEvent passes each event to
 * commOnTouchEvent, which scrolls by the finger's movement and, when isNeedMove reports an end
 * reached, also shifts the first child's layout. On release the child is laid back at the bounds
 * saved in mRect. The IColumnView methods only return 0 or null or do nothing.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.command.ICommandReactor;

import org.json.JSONObject;

public class ZSHorizontalScrollView extends HorizontalScrollView implements
		IColumnView {
	/**
	 * First child, captured after inflation; while null, touches get only the default scrolling.
	 */
	private View mView;
	private float x;
	/**
	 * Child's resting bounds, recorded on the first event of a gesture while empty.
	 */
	private Rect mRect = new Rect();
	/**
	 * Child's left edge as read before the latest move applies its shift; ACTION_UP tests it
	 * against 0 to decide whether to snap back.
	 */
	int i = 0;
	Activity act;

	public ZSHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		act = (Activity) context;
	}

	public ZSHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		act = (Activity) context;
	}

	public ZSHorizontalScrollView(Context context) {
		super(context);
		act = (Activity) context;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			mView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Cleared on each event so the parent may still take over the gesture.
		getParent().requestDisallowInterceptTouchEvent(false);
		if (mView == null) {
			return super.onTouchEvent(ev);
		} else {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Example: a down at x 200 and a move to x 180 give deltaX 20, so scrollX grows by 20 and, at
	 * an end, the child shifts 20 px left. The shift is skipped once the new left would reach 1000
	 * or -1000, capping how far the child can be dragged.
	 */
	private void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (mRect.isEmpty()) {
			mRect.set(mView.getLeft(), mView.getTop(), mView.getRight(),
					mView.getBottom());
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float preX = x;
			float nowX = ev.getX();
			int deltaX = (int) (preX - nowX);

			scrollBy(deltaX, 0);
			x = nowX;

			i = mView.getLeft();

			if (isNeedMove()) {
				if (mView.getLeft() - deltaX < 1000
						&& mView.getLeft() - deltaX > -1000) {
					mView.layout(mView.getLeft() - deltaX, mView.getTop(),
							mView.getRight() - deltaX, mView.getBottom());
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			if (isNeedAnimation()) {
				if (i != 0) {
					animation();
				}
			}
			break;
		}
	}

	private boolean isNeedMove() {
		boolean isMove = false;
		// Offset is the largest scrollX the view can reach; when the child is narrower than the
		// view it is negative, so only scrollX 0 matches.
		int offset = mView.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();
		// 0是最左边，后面那个是最右边
		if (scrollX == 0 || scrollX == offset) {
			isMove = true;
		}
		return isMove;
	}

	private boolean isNeedAnimation() {
		return !mRect.isEmpty();
	}

	/**
	 * Lays the child back at its saved bounds and empties mRect so the next gesture records fresh
	 * bounds.
	 */
	private void animation() {
		TranslateAnimation ta = new TranslateAnimation(mView.getLeft(),
				mRect.left, 0, 0);
		ta.setDuration(500);
		mView.startAnimation(ta);
		mView.clearAnimation();
		mView.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		mRect.setEmpty();
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object obj1, Object obj2) {
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return null;
	}

	@Override
	public void setParams(JSONObject js) {

	}

}
