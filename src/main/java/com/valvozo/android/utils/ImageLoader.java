/*
 * Loads images into ImageViews off the UI thread. loadImage shows a cached or default bitmap at
 * once, tags the view with its URL and queues a task. A background ImageDownloader thread takes
 * tasks from the shared taskArr, fetches uncached bitmaps over HTTP and posts each result back
 * through the task's activity. cache and taskArr are each guarded by their own monitor, and the
 * wait/signal handshake uses synchLock and its condition.
 */
package com.valvozo.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static loader. One background thread takes queued tasks oldest first, fetches bitmaps over HTTP
 * and posts them to the ImageView on the UI thread. Bitmaps are kept by URL in a soft-reference
 * cache. The screens hold one through new ImageLoader(activity).
 */
public class ImageLoader {

	private static final String objectName = "ImageLoader";

	/**
	 * Entries can outlive their cleared bitmap, so every reader checks get() for null.
	 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Appended by loadImage and drained from index 0 by the downloader, always under its own
	 * monitor.
	 */
	private static ArrayList<ImageTask> taskArr = new ArrayList<ImageTask>();
	/**
	 * Stays null unless setDefaultImage receives a bitmap, in which case setImageBitmap(null)
	 * simply clears the view.
	 */
	private static Bitmap defaultImage = null;

	/**
	 * The downloader awaits it and loadImage signals it, both while holding synchLock as Condition
	 * requires.
	 */
	private static Condition condition = null;
	private static final Lock synchLock = new ReentrantLock();

	private static Thread downloader = null;

	/** Starts the downloader on first use; the default image is the empty picture. */
	public ImageLoader(Activity activity) {
		// Locking the class makes the null check and the start atomic, so constructing several
		// loaders at once starts one thread.
		synchronized (ImageLoader.class) {
			if (downloader == null)
				setDefaultImage(null);
		}
	}

	/**
	 * loadImage dereferences downloader and condition, so this method must run first, directly or
	 * via the constructor; every call makes a new Condition and starts another downloader.
	 */
	public static void setDefaultImage(Bitmap b) {
		ImageLoader.defaultImage = b;
		condition = synchLock.newCondition();
		downloader = new ImageDownloader();
		downloader.setDaemon(true);
		downloader.start();
	}

	public static void loadImage(Activity activity, ImageView imageView,
			String imageURL) {
		// The tag records the newest URL requested for this view; the download result is drawn
		// only if it still matches.
		imageView.setTag(imageURL);

		synchronized (cache) {
			// A hit with a live bitmap is drawn at once and nothing is queued.
			if (cache.containsKey(imageURL)) {
				BT_debugger.showIt(objectName + imageURL + " in cache");
				imageView.setVisibility(View.VISIBLE);
				SoftReference<Bitmap> b = cache.get(imageURL);
				if (b != null) {
					if (b.get() != null) {
						Drawable d = new BitmapDrawable(b.get());
						imageView.setImageDrawable(d);
						return;
					}

				}
				// The bitmap behind this key was cleared, so the entry is dropped, the default is
				// shown and a download is queued below.
				cache.remove(imageURL);// 兼容SoftReference 已release的问题
				Drawable d = new BitmapDrawable(defaultImage);
				imageView.setImageDrawable(d);
			} else {
				imageView.setImageBitmap(defaultImage);
			}
		}

		BT_debugger.showIt(objectName + " create " + imageURL + " ok");
		ImageTask t = new ImageTask();
		t.act = activity;
		t.imageView = imageView;
		t.url = imageURL;

		synchronized (taskArr) {
			taskArr.add(t);
		}

		try {
			synchLock.lock();

			// If the downloader thread has ended, a new one is started here before signalling.
			if (!downloader.isAlive()) {
				downloader = null;
				downloader = new ImageDownloader();
				downloader.start();
			}

			// Wakes a waiting downloader at once; one that is busy finds the task on its next
			// poll, at most a second later.
			condition.signal();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			synchLock.unlock();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes the input.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		byte[] b = outStream.toByteArray();
		outStream.close();
		return b;
	}

	/**
	 * Decodes bounds first, then pixels with a power-of-two sample size that doubles while either
	 * side is at least 200. For 800x600 it goes 400x300 (2), 200x150 (4), 100x75 (8), then stops
	 * because 50 and 37 are both under 100.
	 */
	private static Bitmap decodeStream(byte[] imageData) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		while (true) {
			if (width_tmp / 2 < 100 && height_tmp / 2 < 100)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, o2);
	}

	/**
	 * A 200 body is decoded either at full size or sampled and rounded; a 404 or undecodable body
	 * yields defaultImage, and any other status or exception yields null.
	 */
	private static Bitmap loadImage(String url, boolean resizetoRound) {
		Bitmap image = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();

			if (code == 200) {

				InputStream in = response.getEntity().getContent();

				if (resizetoRound) {

					// The sampled path decodes the bytes twice, once for bounds and once for
					// pixels, so the whole stream is buffered first.
					byte[] data = readStream(in);
					in.close();
					image = decodeStream(data);

				} else {
					image = BitmapFactory.decodeStream(in);
					in.close();
				}

			} else if (code == 404) {

			} else {
				return null;
			}

			if (image == null) {
				BT_debugger.showIt(objectName
						+ " downloaded image is null?"
						+ response.getStatusLine().getStatusCode());
				image = defaultImage;
			} else {
				BT_debugger.showIt(objectName + " downloaded " + url + " ok");

				if (resizetoRound)
					image = BT_viewUtilities.getRoundedImage(image, 10);

			}

		} catch (Exception e) {
			image = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return image;
	}

	/**
	 * One request: the activity whose runOnUiThread posts the result, the target view and the URL.
	 */
	public static class ImageTask {
		Activity act;
		ImageView imageView;
		String url;
	}

	static class ImageDownloader extends Thread {
		boolean shouldContinue = true;

		ImageDownloader() {
			setName("ImageDownloader");
		}

		@Override
		public void run() {
			while (shouldContinue) {
				ImageTask t = null;

				try {
					// Taking and removing index 0 under the monitor keeps tasks first-in first-out
					// and gives each task to just one thread.
					synchronized (taskArr) {
						if (!taskArr.isEmpty()) {
							t = taskArr.get(0);
							taskArr.remove(0);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (t == null) {
					// no more work, wait to be notified
					try {
						synchLock.lock();
						// await releases synchLock while waiting; after a signal or the one-second
						// timeout the loop polls taskArr again.
						condition.await(1000, TimeUnit.MILLISECONDS);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						synchLock.unlock();
					}
					continue;
				}

				try {

					final String url = t.url;

					final Bitmap bitmap;

					Bitmap b = null;
					// A live cached bitmap is reused without downloading, which covers several
					// tasks queued for the same URL.
					synchronized (cache) {
						SoftReference<Bitmap> bmp = cache.get(url);

						if (bmp != null) {
							b = bmp.get();
						}

					}

					BT_debugger.showIt(objectName + " downloading " + url
							+ " ok");

					if (b != null) {
						bitmap = b;
					} else if (url.contains("&resizetoround=false")) {
						bitmap = loadImage(url, false);
					} else {
						bitmap = loadImage(url, true);
					}

					// we want to cache all bitmaps, even if they can be null
					// images
					if (bitmap != null) {
						synchronized (cache) {
							cache.put(url, new SoftReference<Bitmap>(bitmap));
						}

						final Activity act = t.act;

						final ImageView v = t.imageView;
						// Views may be touched only on the UI thread, so the result is posted
						// through the task's activity.
						act.runOnUiThread(new Runnable() {
							public void run() {
								if (v != null) {
									Object o = v.getTag();
									if (o == null)
										return;
									// If the view was re-requested for another URL meanwhile, its
									// tag differs and this older result is dropped.
									if (url.equalsIgnoreCase(o.toString())) {
										v.setVisibility(View.VISIBLE);
										v.setImageBitmap(bitmap);
									}
								}

							}

						});
					} else {
						// a failed download keeps the default image; go on with the next task
						continue;
					}
				} catch (Exception e) {
					// An exception in one task is printed and the loop moves on to the next.
					e.printStackTrace();
				}

			} // while cont

		}

	}

}
