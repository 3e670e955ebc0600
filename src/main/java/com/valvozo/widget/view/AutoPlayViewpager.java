/*
 * Shows a ViewPager of banner images with a row of indicator dots and can advance pages on a
 * timer. setImageList builds a BannerAdapter from String arrays, whose first element is a remote
 * URL or a local drawable file name, and builds one dot per item. onPageSelected highlights the
 * matching dot. startPlayBanner schedules a repeating TimerTask that moves the pager on the UI
 * thread. The Timer is cancelled on detach and recreated on attach, and a reflected scroller fixes
 * page animations at 500 ms.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoPlayViewpager extends RelativeLayout {

	ViewPager mPager;
	ViewGroup group;

	ImageView[] imageViews;
	/**
	 * The next page the timer shows. It advances once per tick and is taken modulo the dot count;
	 * swiping by hand does not change it.
	 */
	int currentIndex = 0;

	/**
	 * Detaching cancels the timer and sets this to null; attaching again makes a new one.
	 */
	Timer timer = new Timer();

	/**
	 * Records that playback was requested, so a timer recreated on attach is scheduled again.
	 */
	boolean playing;

	Activity act;

	public AutoPlayViewpager(Context context) {
		this(context, null);
	}

	public AutoPlayViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity, because ticks post their work with runOnUiThread.
		act = (Activity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.autoplay_viewpager, this);

		mPager = (ViewPager) findViewById(R.id.view_pager);
		group = (ViewGroup) findViewById(R.id.view_group);
		mPager.setOnPageChangeListener(new PageChangeListener());

		// 用固定时长的Scroller替换ViewPager内部的滚动器
		try {
			Field mField;
			// Replaces the pager's private "mScroller" field. If the lookup or assignment fails,
			// the trace is printed and the default scroller stays.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);

			FixedSpeedScroller mScroller = new FixedSpeedScroller(mPager.getContext(), new AccelerateInterpolator());
			mField.set(mPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Each dot other than the selected page gets the plain drawable; imageViews must
			// already be built by setItemCount.
			for (int i = 0; i < imageViews.length; i++) {
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				}
			}
		}

	}

	public void setImageList(List<String[]> list) {
		BannerAdapter adapter = new BannerAdapter(getContext());
		adapter.change(list);
		mPager.setAdapter(adapter);
		// The list must not be null; its size sets both the page count and the number of dots.
		setItemCount(list.size());

		mPager.setCurrentItem(0);
	}

	void setItemCount(int cc) {
		// An empty list returns early, leaving the previous dots and imageViews in place.
		if (cc == 0) {
			return;
		}

		group.removeAllViews();

		imageViews = new ImageView[cc];

		for (int i = 0; i < cc; i++) {
			ImageView imageView = new ImageView(getContext());
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(10, 10);
			lp.setMargins(10, 0, 10, 0);

			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(0, 0, 0, 0);

			// Dot ids start at 10000, so row i gets 10000 + i.
			imageView.setId(i + 10000);
			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			group.addView(imageViews[i]);
		}

	}

	class BannerAdapter extends PagerAdapter {

		private Context mContext;
		private List<String[]> mItems;

		public BannerAdapter(Context cx) {
			// Pages are built with the application context, not the Activity.
			mContext = cx.getApplicationContext();
		}

		public void change(List<String[]> paths) {
			mItems = paths;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = null;

			Object o = null;

			// Only the first element of each String array is read.
			String imgFile = mItems.get(position)[0];

			// A null path becomes "", which then goes through the local-drawable branch.
			if (imgFile == null) {
				imgFile = "";
			}

			if (imgFile != null) {
				// URL paths load through a SmartImageView, with default_image shown both while
				// loading and on failure.
				if (imgFile.startsWith("http://") || imgFile.startsWith("https://") || imgFile.startsWith("ftp://")) {
					view = new SmartImageView(mContext);
					o = view;
					((SmartImageView) o).setImageUrl(mItems.get(position)[0],
							R.drawable.default_image);
				} else {
					view = new ImageView(mContext);
					o = view;

					int idx = -1;
					idx = imgFile.lastIndexOf('.');
					// Requiring idx > 0 keeps names that start with '.'. Example: "banner1.png"
					// looks up "<package>:drawable/banner1". Unlike the filter rows, directories
					// and hyphens are left as they are.
					if (idx > 0) {
						imgFile = imgFile.substring(0, idx);
					}

					String pn = mContext.getApplicationContext().getPackageName();

					int resId = getResources().getIdentifier(pn + ":drawable/" + imgFile, null, null);
					// getIdentifier returns 0 for a missing drawable, so such a page shows
					// default_image.
					if (resId > 0) {
						view.setImageResource(resId);
					} else {
						view.setImageResource(R.drawable.default_image);
					}
				}
			}

			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(lp);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			if (adapterListener != null) {
				// The listener must add the view to the container itself. destroyItem removes the
				// returned object as a View and isViewFromObject matches by identity, so it should
				// return the page view it added.
				o = adapterListener.onInstantiateItem(container, position, view);
			} else {
				((ViewPager) container).addView(view, 0);
			}

			return o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Each call adds another repeating task: the first tick comes after 2 s, then one every 5 s.
	 */
	public void startPlayBanner() {
		playing = true;
		// While detached the timer is null, so only the flag is set, and onAttachedToWindow
		// schedules the task later.
		if (timer != null) {
			timer.schedule(new UpdateTimeTask(), 2000, 5000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a timer cleared by an earlier detach is recreated, so the first attach adds no task
		// to the constructor's timer.
		if (timer == null) {
			timer = new Timer();
			if (playing) {
				timer.schedule(new UpdateTimeTask(), 2000, 5000);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			// A cancelled Timer drops its tasks and cannot be scheduled again, which is why it is
			// discarded rather than kept.
			timer.cancel();
			timer = null;
		}
	}

	class UpdateTimeTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so pager changes are posted to the
			// UI thread.
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (imageViews == null) {
						return;
					}

					final int cc = imageViews.length;
					if (cc > 1) {
						// With 3 dots, ticks show pages 0, 1, 2, 0 and so on. The first tick
						// selects page 0, which is already showing, and a single page never moves.
						mPager.setCurrentItem((currentIndex++) % (cc), true);
					}
				}
			});
		}
	};

	BannerAdapterListener adapterListener;

	public void setAdapterListener(BannerAdapterListener l) {
		adapterListener = l;
	}

	public static interface BannerAdapterListener {
		/**
		 * 
		 * @param container
		 * @param position
		 * @param view
		 * @return
		 */
		public Object onInstantiateItem(ViewGroup container, int position, View view);
	}

	public class FixedSpeedScroller extends Scroller {

		/**
		 * Every page scroll, whether from a swipe or a setCurrentItem, lasts these 500 ms.
		 */
		private int mDuration = 500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
