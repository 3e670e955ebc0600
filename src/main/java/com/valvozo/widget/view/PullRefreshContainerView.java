/*
 * Implements pull-to-refresh with a header area above a ListView. dispatchTouchEvent watches
 * drags: when the list sits at its top and the finger moves down, it cancels the list's touch
 * stream and sizes the header to half the drag, and updateRefreshView maps that height to PULL or
 * RELEASE. Lifting the finger in RELEASE calls refresh, which holds the header at full height in
 * LOADING until completeRefresh returns to IDLE and collapses it. Every state change goes through
 * changeState, which reports it to the OnChangeStateListener. setList and setRefreshHeader replace
 * the default list and header made in init.
 */
package com.valvozo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullRefreshContainerView extends LinearLayout {

    public static final int STATE_IDLE = 0;//空闲中
    public static final int STATE_PULL = 1;//下拉刷新
    public static final int STATE_RELEASE = 2;//松开刷新
    public static final int STATE_LOADING = 3;//正在刷新
    
    /**
     * Given in dp; init converts it to pixels once, e.g. 120 px at density 2.0.
     */
    private int refreshViewHeight = 60;

    private int mState;
    /**
     * Y from which pull distance is measured; reset on ACTION_DOWN and on each move while the list
     * is not at its top.
     */
    private int mLastMotionY;
    private LinearLayout mHeaderContainer;
    private View mHeaderView;
    private ListView mList;
    private OnChangeStateListener mOnChangeStateListener ;
    /**
     * Y of the previous event, so each move can be compared with the last one.
     */
    private float mInterceptY ;
    /**
     * True while events still go to the list; false once the list has been sent a cancel and the
     * drag drives the header.
     */
    private boolean mScrollingList = true;
    /**
     * Starts at the unscaled 60, so init's setRefreshViewHeight(0) differs and really sets the
     * height.
     */
    private int mCurRefreshViewHeight = refreshViewHeight;



    public PullRefreshContainerView(Context context) {
        super(context);
        init(context); 
        
 
    }

    public PullRefreshContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);        
        init(context);
    }

    public PullRefreshContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context){
        //定义初始值
        mState = STATE_IDLE;

        //定义默认高度
        float styledDensity = context.getResources().getDisplayMetrics().density;
        refreshViewHeight = (int)(refreshViewHeight * styledDensity);
        this.setVerticalFadingEdgeEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setOrientation(VERTICAL);

        //添加header区
        mHeaderContainer = new LinearLayout(context);
        addView(mHeaderContainer);
        // The header starts collapsed before any content is added.
        setRefreshViewHeight(0);

        //添加默认的header
        View header = new TextView(context);
        ((TextView)header).setText("Default refresh header.");
        setRefreshHeader(header);

        //添加list
        ListView lv = new ListView(context);
        setList(lv);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchFlag = true;
        float lastY = mInterceptY;
        mInterceptY = ev.getY();
        // While loading, every touch passes straight through, so the list scrolls and no new pull
        // can start.
        if(mState == STATE_LOADING){
            dispatchFlag = super.dispatchTouchEvent(ev);
        }else{
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLastMotionY = (int)ev.getY();
                    mScrollingList = true;
                    // An exception from child dispatch is swallowed; dispatchFlag stays true, so
                    // later events of the gesture still reach this view.
                    try{
                        dispatchFlag =super.dispatchTouchEvent(ev);
                    }catch(Exception ve){
                        //忽略分发时的异常
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    // Releasing past the threshold starts loading, otherwise the header collapses;
                    // the up event goes to the list only if it still owns the gesture.
                    if(mState == STATE_RELEASE){
                        refresh();
                    }else{
                        changeState(STATE_IDLE);
                    }
                    if(mScrollingList){
                    	dispatchFlag =super.dispatchTouchEvent(ev);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:{                
                	// The list is at its top when position 0 is first and its first child's top is
                	// 0, or when it has no children.
                	if(mList.getFirstVisiblePosition()== 0 && (mList.getChildCount()==0 || mList.getChildAt(0).getTop()==0)){
                		// A pull starts on a downward step of more than 5 px, and continues while
                		// already pulling, so moving back up shrinks the header instead of
                		// scrolling the list.
                		if(mInterceptY - lastY > 5.0f || mState == STATE_PULL ||mState == STATE_RELEASE ){
                            if(mScrollingList){
                                // A copy sent as ACTION_CANCEL makes the list drop its own
                                // tracking of the gesture; the copy is recycled afterwards.
                                MotionEvent cancel = MotionEvent.obtain(ev);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(cancel);
                                cancel.recycle();
                            }
                            mScrollingList = false;                       
                    		applyHeaderHeight(ev);	
                    	}else{
                    		//否则当做是滑动ListView
                            mScrollingList = true;
                            dispatchFlag =super.dispatchTouchEvent(ev);
                    	}
                            
                            
                    }else{                    	
                    	// Moving the baseline with the finger makes a later pull count only from
                    	// where the list reached its top.
                    	mLastMotionY = (int)ev.getY();
                    	dispatchFlag= mScrollingList ? super.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
                    }
                    break;
                }
                default:
                    dispatchFlag =super.dispatchTouchEvent(ev);
                    break;
            }
        }        

        return dispatchFlag;
    }
    private void applyHeaderHeight(MotionEvent ev){
    	// Batched historical samples are applied in order so state passes through intermediate
    	// heights; the last call uses the current y. A 200 px drag gives a 100 px header.
    	int hist = ev.getHistorySize();
		if(hist > 0){
			for(int h=0 ; h<hist ; h++){
				int moveY = (int)ev.getHistoricalY(h);
				updateRefreshView((moveY - mLastMotionY) / 2);
			}
			updateRefreshView(((int)ev.getY() - mLastMotionY) / 2);
		}else{
			int moveY = (int)ev.getY();
			updateRefreshView((moveY - mLastMotionY ) / 2);	
		}
    }
    /**
     * 根据滑动的距离更新Header的布局
     * @param moveHeight
     */
    private void updateRefreshView(int moveHeight){

        // Upward distances count as zero, collapsing the header.
        moveHeight = Math.max(moveHeight, 0);
        	// With a 120 px full height, heights from 30 to 119 px count as PULL; below 30 px the
        	// height changes and only a RELEASE state falls back to PULL.
        	if(refreshViewHeight/4 <= moveHeight && moveHeight < refreshViewHeight){ 
        		setRefreshViewHeight(moveHeight);
                changeState(STATE_PULL);
                Log.v("test","state="+STATE_PULL);
            }else if(moveHeight >= refreshViewHeight){
                if(moveHeight > refreshViewHeight){
                     // Past full height the extra is damped: full 120 and move 240 give 120 + 120
                     // * 120 / 240 = 180, approaching twice the full height as the drag grows.
                     moveHeight = (int) (moveHeight > refreshViewHeight ? (refreshViewHeight + (moveHeight - refreshViewHeight) * refreshViewHeight * 1.0f / moveHeight) : moveHeight);   
                }
                setRefreshViewHeight(moveHeight);
                changeState(STATE_RELEASE);
            }else {
                 setRefreshViewHeight(moveHeight);
                 if(mState == STATE_RELEASE){
                     changeState(STATE_PULL);
                 }
            }
    }

    /*
     * 设置 Header 容器的高度
     */
    private void setRefreshViewHeight(int height){
    	// Skips relayout when the height is unchanged; height 1 uses 1 x 1 params instead of full
    	// width.
    	if(mCurRefreshViewHeight != height){    		
	        if(height == 1){
	            mHeaderContainer.setLayoutParams(new LayoutParams(1 , 1)); 	            
	        }else{
	            mHeaderContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT , height)); 
	        }	     
	        
	        mCurRefreshViewHeight = height;
    	}
    }
    /**
     * Only IDLE (0) and LOADING (full) set the height here; PULL and RELEASE keep what
     * updateRefreshView set. The listener is told on every call, even when the state repeats on
     * each move.
     */
    private void changeState(int state){
        switch (state) {
            case STATE_IDLE:{
                setRefreshViewHeight(0);
                break;
            }
            case STATE_LOADING:{
                setRefreshViewHeight(refreshViewHeight);
                break;
            }
        }
        mState = state;
        notifyStateChanged();
    }

    /**
     * 设置一个ListView
     * @param lv
     */
    public void setList(ListView lv){
        // The old list leaves this container and the new one leaves any previous parent, since a
        // view can have only one parent.
        if(mList != null){
            removeView(mList);
        }

        mList = lv;

        if(lv.getParent()!=null ){
        	ViewGroup delParent = (ViewGroup)lv.getParent();
        	delParent.removeView(lv);
        }

        // Added last, so the list sits below the header container.
        mList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mList);
    }
    public ListView getList(){
    	return mList;
    }
    /**
     * 用户自定义下拉刷新Header
     * @param header
     */
    public void setRefreshHeader(View header){
        // The header goes in at index 0 of the header container; null throws RuntimeException.
        if(mHeaderView != null){
            mHeaderContainer.removeView(mHeaderView);
        }

        if(header != null){
            mHeaderContainer.addView(header, 0);
        }else{
            throw new RuntimeException("Please supply a non-null header container.");
        }

        mHeaderView = header;
    }

    /**
     * 激活刷新
     */
    public void refresh(){
        // Callable from code to show loading without a pull.
        changeState(STATE_LOADING);
    }

    /**
     * 完成刷新
     */
    public void completeRefresh(){
        // The owner must call this after a refresh to collapse the header and allow new pulls.
        changeState(STATE_IDLE);
    }

    private void notifyStateChanged(){
        if(mOnChangeStateListener != null){
            mOnChangeStateListener.onChangeState(this, mState);
        }
    }
    public void setOnChangeStateListener(OnChangeStateListener listener){
        mOnChangeStateListener = listener;
    }


    /**
     * Receives one of the STATE_ constants.
     */
    public interface OnChangeStateListener{
        public void onChangeState(PullRefreshContainerView prcv, int state);
    }
}
