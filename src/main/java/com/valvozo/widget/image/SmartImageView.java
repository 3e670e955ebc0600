/*
 * Loads images off the UI thread into views. The instance methods wrap a URL in a WebImage and
 * funnel into the three-argument setImage, which tracks its running SmartImageTask in a field. The
 * static methods work on any View and keep the task in the view's tag under R.id.smart_image_task.
 * In both paths a new load cancels the previous one, shows an optional loading resource first, and
 * on completion shows the bitmap or else the fallback resource. Every load, from any view, shares
 * one static pool, which cancelAllTasks discards and replaces.
 */
package com.valvozo.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valvozo.android.lib.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 默认使用来自网络的图片，可以调用默认图片以及默认加载图片
 * 
 * @File SmartImageView.java
 * 
 */
public class SmartImageView extends ImageView {

	/**
	 * Every instance and both static loaders share these three workers, so at most three loads run
	 * at once and the rest wait in the pool's queue.
	 */
	private static final int LOADING_THREADS = 3;
	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(LOADING_THREADS);

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Holds the task started by the latest setImage on this view, so the next call can cancel it
	 * before starting its own.
	 */
	private SmartImageTask currentTask;

	/**
	 * 默认使用来自网络的图片
	 * 
	 * @param url
	 */
	public void setImageUrl(String url) {
		setImage(new WebImage(url));
	}

	/**
	 * 
	 * @param url
	 * @param fallbackResource
	 */
	public void setImageUrl(String url, final Integer fallbackResource) {
		setImage(new WebImage(url), fallbackResource);
	}

	/**
	 * 
	 * @param url
	 * @param fallbackResource
	 * @param loadingResource
	 */
	public void setImageUrl(String url, final Integer fallbackResource,
			final Integer loadingResource) {
		setImage(new WebImage(url), fallbackResource, loadingResource);
	}

	/**
	 * 
	 * @param url
	 * @param fallbackResource
	 * @param loadingResource
	 * @param autoRotate
	 */
	public void setImageUrl(String url, final Integer fallbackResource,
			final Integer loadingResource, boolean autoRotate) {
		setImage(new WebImage(url, autoRotate), fallbackResource,
				loadingResource);
	}

	/**
	 * 
	 * @param image
	 */
	public void setImage(final SmartImage image) {
		setImage(image, null, null);
	}

	/**
	 * 
	 * @param image
	 * @param fallbackResource
	 */
	public void setImage(final SmartImage image,
			final Integer fallbackResource) {
		// The fallback doubles as the loading placeholder, so the view shows it during the load
		// and keeps it if the load yields no bitmap.
		setImage(image, fallbackResource, fallbackResource);
	}

	/**
	 * 
	 * @param iv
	 * @param url
	 * @param fallbackResource
	 */
	public static void loadImageUrl(View iv, String url,
			final Integer fallbackResource) {
		WebImage wi = new WebImage(url);
		Bitmap bi = null;
		// A hit in the cache is shown at once on the calling thread, and any exception from the
		// lookup is treated as a miss.
		try {
			bi = wi.getBitmapCached(iv.getContext());
		} catch (Exception e) {
		}
		if (bi != null) {
			// A load still running for this view would replace the picture given here.
			SmartImageTask curTask = (SmartImageTask) iv.getTag(R.id.smart_image_task);
			if (curTask != null)
				curTask.cancel();
			smartViewImage(iv, bi);
		} else {
			// On a miss the fallback is passed as both the loading and the fallback resource, so
			// it stays visible unless a bitmap arrives.
			loadImage(iv, new WebImage(url), fallbackResource, fallbackResource);
		}
	}

	/**
	 * 兼容ImageView和非ImageView
	 * 
	 * @param iv
	 * @param resId
	 */
	static void smartViewImage(View iv, int resId) {
		// An ImageView receives the image as its content; any other view receives it as its
		// background.
		if (iv instanceof ImageView) {
			((ImageView) iv).setImageResource(resId);
		} else {
			iv.setBackgroundResource(resId);
		}
	}

	/**
	 * 兼容ImageView和非ImageView
	 * 
	 * @param iv
	 * @param bitmap
	 */
	static void smartViewImage(View iv, Bitmap bitmap) {
		if (iv instanceof ImageView) {
			((ImageView) iv).setImageBitmap(bitmap);
		} else {
			iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * 
	 * @param tv
	 * @param image
	 * @param fallbackResource
	 * @param loadingResource
	 */
	public static void loadImage(final View tv, SmartImage image,
			final Integer fallbackResource, Integer loadingResource) {
		// The placeholder is applied before the older task is cancelled, so it shows even when a
		// previous load was still running.
		if (loadingResource != null) {
			smartViewImage(tv, loadingResource);
		}

		// 避免多次加载的情况
		SmartImageTask curTask = (SmartImageTask) tv.getTag(R.id.smart_image_task);
		if (curTask != null) {
			curTask.cancel();
			// Clearing the tag leaves no stale task reachable from the view until the new one is
			// stored.
			tv.setTag(R.id.smart_image_task, null);
		}

		SmartImageTask newTask = new SmartImageTask(tv.getContext(), image);
		newTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
			@Override
			public void onComplete(Bitmap bitmap) {
				// With a null bitmap and no fallback, the view keeps whatever it already shows,
				// such as the loading placeholder.
				if (bitmap != null) {
					smartViewImage(tv, bitmap);
				} else if (fallbackResource != null) {
					smartViewImage(tv, fallbackResource);
				}
			}
		});
		// The tag is stored before the task is queued, so a later call on this view can find and
		// cancel it even while it waits in the pool.
		tv.setTag(R.id.smart_image_task, newTask);
		threadPool.execute(newTask);
	}

	/**
	 * 
	 * @param image
	 * @param fallbackResource
	 * @param loadingResource
	 */
	public void setImage(final SmartImage image,
			final Integer fallbackResource, Integer loadingResource) {
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}

		// Cancelling here keeps a slower earlier load from overwriting the image this call asks
		// for.
		if (currentTask != null) {
			currentTask.cancel();
			currentTask = null;
		}

		currentTask = new SmartImageTask(getContext(), image);
		currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
			@Override
			public void onComplete(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				} else if (fallbackResource != null) {
					setImageResource(fallbackResource);
				}
			}
		});
		threadPool.execute(currentTask);
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones for every view at once. A new
	 * pool then takes its place so later loads still run.
	 */
	public static void cancelAllTasks() {
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}

}
