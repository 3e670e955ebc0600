/*
 * Instances hold no state; bd09_To_Gps84 first undoes the BD-09 angle and radius shift in polar
 * form, then subtracts the offsets from transformLat and transformLon after scaling them to
 * degrees.
 */
package com.valvozo.android.utils;

/**
 * Converts Baidu coordinates (BD-09, "bd09ll") to GPS coordinates (WGS-84): BD-09 to the Chinese
 * survey datum GCJ-02, then GCJ-02 back to WGS-84 by one correction step (good to a few metres).
 * Points outside China carry no GCJ-02 offset.
 */
public class PositionUtil {
	static final double A = 6378245.0; // 克拉索夫斯基椭球长半轴
	static final double EE = 0.00669342162296594323; // 偏心率平方
	/**
	 * Factor applied to a coordinate inside the sine and cosine perturbation terms of the BD-09
	 * step.
	 */
	static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** A WGS-84 point. */
	public static class Gps {
		private final double wgLat;
		private final double wgLon;

		Gps(double wgLat, double wgLon) {
			this.wgLat = wgLat;
			this.wgLon = wgLon;
		}

		public double getWgLat() {
			return wgLat;
		}

		public double getWgLon() {
			return wgLon;
		}
	}

	/**
	 * Gps has a package-private constructor, so code in other packages gets points only from here.
	 */
	public Gps bd09_To_Gps84(double bdLat, double bdLon) {
		// BD-09 -> GCJ-02
		double x = bdLon - 0.0065, y = bdLat - 0.006;
		// Removes the small radius and angle perturbations before the point goes back to longitude
		// and latitude.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double lon = z * Math.cos(theta);
		double lat = z * Math.sin(theta);
		// GCJ-02 -> WGS-84
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			// For example, longitude 139.7 lies outside the box, so the GCJ-02 point is returned
			// unchanged.
			return new Gps(lat, lon);
		}
		// Both offsets are evaluated relative to longitude 105, latitude 35.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Divides by the meridian radius of curvature for latitude and by the parallel radius for
		// longitude, turning the offsets from metres into degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new Gps(lat - dLat, lon - dLon);
	}

	/**
	 * Polynomial plus sine terms giving the latitude offset in metres.
	 */
	static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Longitude counterpart of transformLat, also in metres.
	 */
	static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
