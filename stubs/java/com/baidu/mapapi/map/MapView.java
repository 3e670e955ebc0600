/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (can't be had here): a plain view,
 * no map tiles. It draws a grid, the places of the setting (com.baidu.location.Places) as points of
 * interest with their names, and the markers; a tap is taken as a point (onMapClick), or, within
 * 24 px of a place, as that place (onMapPoiClick). Projection: the centre at the middle of the
 * view, 360 / (256 * 2^zoom) degrees a pixel, both ways.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.Places;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, map.zoom));
	}

	private float x(double longitude) {
		return (float) (getWidth() / 2.0 + (longitude - map.center.longitude) / degreesPerPixel());
	}

	private float y(double latitude) {
		return (float) (getHeight() / 2.0 - (latitude - map.center.latitude) / degreesPerPixel());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xF2, 0xE6));
		paint.setColor(Color.rgb(0xD0, 0xD6, 0xC8));
		for (int i = 0; i < Math.max(getWidth(), getHeight()); i += 64) {
			canvas.drawLine(i, 0, i, getHeight(), paint);
			canvas.drawLine(0, i, getWidth(), i, paint);
		}
		paint.setTextSize(22);
		for (Places.Place p : Places.all()) {
			paint.setColor(Color.rgb(0x33, 0x66, 0xCC));
			canvas.drawCircle(x(p.longitude), y(p.latitude), 8, paint);
			canvas.drawText(p.name, x(p.longitude) + 12, y(p.latitude) + 8, paint);
		}
		for (MarkerOptions m : map.markers) {
			Drawable d = m.icon == null ? null : getContext().getResources().getDrawable(m.icon.resId);
			int px = (int) x(m.position.longitude), py = (int) y(m.position.latitude);
			if (d != null) {
				d.setBounds(px - 24, py - 48, px + 24, py);
				d.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
			performClick();
			for (Places.Place p : Places.all()) {
				if (Math.hypot(x(p.longitude) - e.getX(), y(p.latitude) - e.getY()) <= 24) {
					map.clickListener.onMapPoiClick(new MapPoi(new LatLng(p.latitude, p.longitude)));
					return true;
				}
			}
			map.clickListener.onMapClick(new LatLng(map.center.latitude - (e.getY() - getHeight() / 2.0) * degreesPerPixel(),
					map.center.longitude + (e.getX() - getWidth() / 2.0) * degreesPerPixel()));
		}
		return true;
	}
}
