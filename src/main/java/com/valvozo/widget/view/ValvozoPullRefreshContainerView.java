/*
 * Pull-to-refresh container that installs a centered text label as its refresh header and rewrites
 * that label whenever the base view reports a state change. The state listener is registered once
 * during construction, so a refresh listener set later through setOnRefreshListener is still seen
 * when loading starts.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ValvozoPullRefreshContainerView extends PullRefreshContainerView{
	
	TextView mRefreshHeader;
	OnRefreshListener mOnRefreshListener;
	Activity act;
	
	public ValvozoPullRefreshContainerView(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		act = (Activity) context;
		setDefault();
	}

	public ValvozoPullRefreshContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		setDefault();
	}
	
	public ValvozoPullRefreshContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		act = (Activity) context;
		setDefault();
	}
	
	/**
	 * Called by every constructor; idle and pull share one label, while release and loading each
	 * get their own.
	 */
	void setDefault(){
		mRefreshHeader = new TextView(act);
		mRefreshHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText("下拉刷新...");
		setRefreshHeader(mRefreshHeader);
		setOnChangeStateListener(new OnChangeStateListener() {
			@Override
			public void onChangeState(PullRefreshContainerView container, int state) {
				switch (state) {
					case STATE_IDLE:
					case STATE_PULL:
						mRefreshHeader.setText("下拉刷新...");
						break;
					case STATE_RELEASE:
						mRefreshHeader.setText("松手加载数据...");
						break;
					// STATE_LOADING is the only state that calls the listener. With no listener set,
					// only the label changes.
					case STATE_LOADING:
						mRefreshHeader.setText("正在加载数据...");
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
						break;
				}
			}
		});
	}

	/**
	 * Read only when the loading state is entered, so it can be set or replaced at any time; null
	 * just disables the callback.
	 */
	public void setOnRefreshListener(OnRefreshListener li){
		mOnRefreshListener = li;
	}
	
	public interface OnRefreshListener{
		public void onRefresh();
	}
}
