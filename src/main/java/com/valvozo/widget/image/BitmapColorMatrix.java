package com.valvozo.widget.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap的颜色矩阵处理
 * 
 */
public class BitmapColorMatrix {

	/**
	 * 用给定的颜色矩阵绘制一张新的Bitmap
	 * 
	 * @param baseBitmap
	 * @param src
	 * @return
	 */
	public Bitmap getBitmap(Bitmap baseBitmap, float[] src) {
		Paint localPaint = new Paint();
		// The result has the source's size and pixel config, so it can be used in place of the
		// source.
		Bitmap localBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
				baseBitmap.getHeight(), baseBitmap.getConfig());

		Canvas localCanvas = new Canvas(localBitmap);
		ColorMatrix localColorMatrix = new ColorMatrix();
		localColorMatrix.set(src);
		// The filter is built straight from src, which must hold 20 floats: a 4x5 matrix in row
		// order, as ColorMatrixColorFilter expects.
		localPaint.setColorFilter(new ColorMatrixColorFilter(src));
		localCanvas.drawBitmap(baseBitmap, new Matrix(), localPaint);
		return localBitmap;
	}

	/**
	 * 获取颜色矩阵
	 * 
	 * @return
	 */
	public float[] getColorMatrix(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int weight = bitmap.getWidth();
		int pixel = bitmap.getPixel(weight / 2, height / 2);

		int red = Color.red(pixel);
		int green = Color.green(pixel);
		int blue = Color.blue(pixel);
		int alpha = Color.alpha(pixel);

		// Every RGB factor is zero, so each output pixel takes the centre pixel's colour as a
		// fixed offset. Output alpha is the source alpha scaled by the centre alpha; a centre
		// alpha of 128 roughly halves it.
		float[] arrayOfFloat = { //
		0, 0, 0, 0, red, //
				0, 0, 0, 0, green, //
				0, 0, 0, 0, blue, //
				0, 0, 0, alpha / 255.0F, 0 };
		return arrayOfFloat;
	}

	/**
	 * 获取中间区域颜色
	 * 
	 * @return
	 */
	public int getColor(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int weight = bitmap.getWidth();

		// Centre is (width / 2, height / 2), so a 1x1 bitmap reads (0, 0).
		int pixel = bitmap.getPixel(weight / 2, height / 2);
		return pixel;
	}

}
