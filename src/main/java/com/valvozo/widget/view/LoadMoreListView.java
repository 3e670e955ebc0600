/*
 * Adds a "load more" footer to a ListView. enableLoadMore creates the footer; a tap on it, or with
 * enableAutoLoadMore reaching the end of the list, calls startLoadMore, which shows loading text
 * and a progress bar, sets the loading flag and calls the OnLoadMoreListener. The owner must call
 * finishLoadMore when data arrives so the flag clears and a later load can start. firstLoad fires
 * one initial load until resetFirstLoad re-arms it, while hideLoadMore and disableLoadMore stop
 * further loads by hiding or removing the footer.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.android.lib.R;

/**
 * 对ListView的包装，为之增加“加载更多”功能
 *
 */
public class LoadMoreListView extends ListView {
    private LinearLayout mFooterView = null;
    /**
     * Blocks overlapping loads: startLoadMore and the scroll listener check it, and finishLoadMore
     * clears it after a load.
     */
    private boolean loading = false;

    private OnLoadMoreListener mOnLoadMoreListener;

    private LinearLayout mFooterLinearLayout = null;
    private TextView mFooterTextView = null;
    private ProgressBar mFooterProgressBar = null;

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableAutoLoadMore() {
        loading = true;
        setOnScrollListener(new LoadMoreScrollListener());
        loading = false;
    }


    public void startLoadMore() {
    	 // Needs a footer (enableLoadMore called, not since disabled), no load under way, and the
    	 // footer not hidden by hideLoadMore.
    	 if (mFooterLinearLayout != null && !loading && mFooterLinearLayout.getVisibility() == View.VISIBLE) {
             mFooterTextView.setText(R.string.app_list_footer_loading);
             mFooterProgressBar.setVisibility(View.VISIBLE);
             loading = true;
             if (null != mOnLoadMoreListener) {
                 mOnLoadMoreListener.onLoadMore();
             }
         }
    }

    /**
     * Must run before startLoadMore or firstLoad can do anything with the footer.
     */
    public void enableLoadMore() {
        mFooterView = new LinearLayout(getContext());
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterLinearLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.refresh_list_footer, null);
        mFooterView.addView(mFooterLinearLayout);
        this.addFooterView(mFooterView);
        mFooterProgressBar = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
        mFooterTextView = (TextView) mFooterLinearLayout.findViewById(R.id.refresh_list_footer_text);

        mFooterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }

    /**
     * Without a footer only the flag is cleared.
     */
    public void finishLoadMore() {
        loading = false;
        if (null != mFooterLinearLayout) {
            mFooterTextView.setText(R.string.app_list_footer_more);
            mFooterProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nulling the footer fields makes startLoadMore, finishLoadMore, hideLoadMore and showLoadMore
     * skip footer work.
     */
    public void disableLoadMore() {
        if (null != mFooterView) {
            this.removeFooterView(mFooterView);
            mFooterView = null;
            mFooterLinearLayout = null;
            mFooterTextView = null;
            mFooterProgressBar = null;
        }

    }
    public void hideLoadMore(){
        if(mFooterLinearLayout!=null) mFooterLinearLayout.setVisibility(View.GONE);
    }
    public void showLoadMore(){
        if(mFooterLinearLayout!=null) mFooterLinearLayout.setVisibility(View.VISIBLE);
    }

    public void resetFirstLoad(){
        this.firstLoaded=false;
    }
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    class LoadMoreScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {

            if (loading == false) {
                // Fires when the last row is on screen: first 10, visible 5, total 15 gives 16 >
                // 15; with total 16 it does not fire.
                final int lastItemInScreen = firstVisibleItem + 1
                        + visibleItemCount;
                if (lastItemInScreen > totalItemCount) {
                    // Requires the list's context to be an Activity.
                    Activity act = (Activity) getContext();
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            startLoadMore();
                        }
                    });

                }
            }
        }

    }
    /**
     * Makes firstLoad fire once; resetFirstLoad re-arms it.
     */
    boolean firstLoaded=false;
    /**
     * Requires enableLoadMore first, since it writes to the footer views directly; unlike
     * startLoadMore it ignores the loading flag and footer visibility.
     */
    public void firstLoad(){
    	if(firstLoaded==false){
    	 mFooterTextView.setText(R.string.app_list_footer_loading);
         mFooterProgressBar.setVisibility(View.VISIBLE);
         if (null != mOnLoadMoreListener) {
             mOnLoadMoreListener.onLoadMore();
         }
         firstLoaded=true;
    	}
    }
}
