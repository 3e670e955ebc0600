package com.valvozo.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Loads one SmartImage on a pool thread and hands the bitmap (null when loading failed) to its
 * OnCompleteHandler on the thread that created the handler, normally the UI thread. A cancelled
 * task delivers nothing.
 */
public class SmartImageTask implements Runnable {
	private static final int BITMAP_READY = 0;

	private volatile boolean cancelled = false;
	private OnCompleteHandler onCompleteHandler;
	private SmartImage image;
	private Context context;

	public static class OnCompleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onComplete((Bitmap) msg.obj);
		}

		public void onComplete(Bitmap bitmap) {
		}
	}

	public SmartImageTask(Context context, SmartImage image) {
		this.image = image;
		this.context = context;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			bitmap = image.getBitmap(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (onCompleteHandler != null && !cancelled) {
			onCompleteHandler.sendMessage(onCompleteHandler.obtainMessage(BITMAP_READY, bitmap));
		}
		context = null;
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		this.onCompleteHandler = handler;
	}

	public void cancel() {
		cancelled = true;
	}
}
