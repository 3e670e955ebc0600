/*
 * An Application subclass that starts a Baidu LocationClient when the process is created. The
 * client asks for high-accuracy fixes every 5000 ms, with address and direction, in bd09ll
 * coordinates. The inner listener converts each fix to WGS84 through PositionUtil and stores
 * latitude, longitude and address, which the getters return. Until the first non-null fix arrives,
 * both coordinates read 0.0 and the address is null.
 */
package com.valvozo.android.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class ValvozoLBSApplication extends ValvozoBaseApplication {
	public LocationClient mLocationClient;
	public String status;// 当前定位状态
	ValvozoLocationListener locListener = new ValvozoLocationListener();
	String address;
	/**
	 * These hold WGS84 values once a fix has been converted, and 0.0 before that.
	 */
	double latitude = 0.0;
	double longitude = 0.0;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 5000 ms between periodic fixes; requestLocation below and in requestLocation() asks for
		// an extra one.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(locListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void destroy() {
		mLocationClient.stop();
	}

	public void requestLocation() {
		mLocationClient.requestLocation();
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	class ValvozoLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// For a moment these fields hold the raw bd09ll values, until the converted ones
				// below replace them.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// 百度坐标转换为 WGS84
				PositionUtil pu = new PositionUtil();
				PositionUtil.Gps gps = pu.bd09_To_Gps84(latitude, longitude);
				latitude = gps.getWgLat();
				longitude = gps.getWgLon();
				// The address comes from the same fix and needs no conversion, because
				// setIsNeedAddress(true) is set.
				address = location.getAddrStr();
			}
		}
	}
}
