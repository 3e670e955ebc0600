package com.valvozo.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * An image fetched from a URL. Decoded bitmaps are kept in a memory cache keyed by URL (an eighth
 * of the heap, least recently used out first); removeFromCache makes the next load fetch the URL
 * again. With autoRotate the picture is turned upright as its EXIF orientation says.
 */
public class WebImage implements SmartImage {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private String url;
	private boolean autoRotate;

	public WebImage(String url) {
		this(url, false);
	}

	public WebImage(String url, boolean autoRotate) {
		this.url = url;
		this.autoRotate = autoRotate;
	}

	/**
	 * Null when the URL cannot be fetched or decoded.
	 */
	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = getBitmapCached(context);
		if (bitmap == null) {
			bitmap = download(context);
			if (bitmap != null)
				cache.put(url, bitmap);
		}
		return bitmap;
	}

	public Bitmap getBitmapCached(Context context) {
		return cache.get(url);
	}

	public static void removeFromCache(String url) {
		cache.remove(url);
	}

	private Bitmap download(Context context) {
		try {
			// file:// too: the pictures picked for a post are shown from their files
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != 200)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					bo.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			byte[] data = bo.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && autoRotate)
				bitmap = rotateUpright(context, data, bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ExifInterface reads only files here, so the data goes through a temporary file.
	 */
	private Bitmap rotateUpright(Context context, byte[] data, Bitmap bitmap) throws Exception {
		File tmp = File.createTempFile("webimage", ".jpg", context.getCacheDir());
		FileOutputStream out = new FileOutputStream(tmp);
		out.write(data);
		out.close();
		int orientation = new ExifInterface(tmp.getAbsolutePath()).getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		tmp.delete();
		int degrees = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			degrees = 90;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			degrees = 180;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			degrees = 270;
		if (degrees == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
