package com.valvozo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvozo.android.lib.R;

/**
 * LoadMoreListView with pull-down-to-refresh: a header row tells the state; pulling the list
 * down from its top further than the header's height and letting go calls the OnRefreshListener,
 * until onRefreshComplete.
 */
public class PullToRefreshListView extends LoadMoreListView {
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private TextView header;
	private OnRefreshListener onRefreshListener;
	private int state = PULL;
	private float downY = -1;
	private boolean disableSelection = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		header.setText(R.string.pull_to_refresh_pull_label);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	/**
	 * The reload started by the listener has finished: the header shows the pull hint again.
	 */
	public void onRefreshComplete() {
		state = PULL;
		header.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * While disabled, setSelection leaves the list where it is.
	 */
	public void setDisableSelection(boolean disable) {
		disableSelection = disable;
	}

	@Override
	public void setSelection(int position) {
		if (!disableSelection)
			super.setSelection(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0) {
					state = ev.getY() - downY > Math.max(header.getHeight(), 1) * 2 ? RELEASE : PULL;
					header.setText(state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE) {
					state = REFRESHING;
					header.setText(R.string.pull_to_refresh_refreshing_label);
					if (onRefreshListener != null)
						onRefreshListener.onRefresh();
				}
				downY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
