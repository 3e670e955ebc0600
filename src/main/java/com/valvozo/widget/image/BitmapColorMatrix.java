/*
 * Recolours bitmaps with Android colour matrices. getColor and getColorMatrix both read the pixel
 * at the bitmap's centre. getBitmap draws a source bitmap through a 4x5 matrix into a new bitmap
 * of the same size and config, so passing it the array from getColorMatrix paints the source's
 * shape in that centre colour.
 */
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
		Paint paint = new Paint();
		Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(),
				baseBitmap.getHeight(), baseBitmap.getConfig());

		Canvas canvas = new Canvas(result);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(src);
		paint.setColorFilter(new ColorMatrixColorFilter(src));
		// An identity Matrix draws the source at the origin without scaling, so it covers the new
		// bitmap exactly.
		canvas.drawBitmap(baseBitmap, new Matrix(), paint);
		return result;
	}

	/**
	 * 获取颜色矩阵
	 * 
	 * @return
	 */
	public float[] getColorMatrix(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int pixel = bitmap.getPixel(width / 2, height / 2);

		int red = Color.red(pixel);
		int green = Color.green(pixel);
		int blue = Color.blue(pixel);
		int alpha = Color.alpha(pixel);

		// The rows produce R, G, B and A. The first three output only the constant fifth column,
		// so every pixel gets the centre RGB, and alpha becomes source alpha times centre alpha /
		// 255. Example: a centre of (200, 100, 50, alpha 128) turns each pixel into RGB 200, 100,
		// 50 at about half its own alpha.
		float[] matrix = { //
		0, 0, 0, 0, red, //
				0, 0, 0, 0, green, //
				0, 0, 0, 0, blue, //
				0, 0, 0, alpha / 255.0F, 0 };
		return matrix;
	}

	/**
	 * 获取中间区域颜色
	 * 
	 * @return
	 */
	public int getColor(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		// Integer division picks the centre, so a 3x2 bitmap reads (1, 1) and a 1x1 bitmap reads
		// (0, 0).
		return bitmap.getPixel(width / 2, height / 2);
	}

}
