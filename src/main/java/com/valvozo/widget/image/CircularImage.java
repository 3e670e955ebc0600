package com.valvozo.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.valvozo.android.lib.R;

/**
 * A SmartImageView drawn as a circle (a user's face), with an optional ring from the attributes
 * border_width and border_color.
 */
public class CircularImage extends SmartImageView {
	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mask;
	private int borderWidth;

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircularImage_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircularImage_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0)
			return;
		// the mask is an opaque circle filling the smaller side
		mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		new Canvas(mask).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, p);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		// the image is drawn into a layer that the mask then cuts to the circle
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(sc);
		if (borderWidth > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					(Math.min(getWidth(), getHeight()) - borderWidth) / 2f, borderPaint);
		}
	}
}
