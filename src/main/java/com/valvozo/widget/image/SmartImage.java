/*
 * Declares a source that can produce a Bitmap given a Context.
 */
package com.valvozo.widget.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片载入接口
 * 
 * @File SmartImage.java
 * 
 */
public interface SmartImage {

	public Bitmap getBitmap(Context context);
}
