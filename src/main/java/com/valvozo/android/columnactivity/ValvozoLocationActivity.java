/*
 * Base activity that runs a high-accuracy Baidu location client in bd09ll coordinates with GPS,
 * asking for a fix every 2000 ms, and stops it on destroy; fixes reach a listener that ignores
 * them.
 */
package com.valvozo.android.columnactivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class ValvozoLocationActivity extends ValvozoBaseActivity {

	public ValvozoLocationActivity()
	{
		super();
	}
	
	//百度定位
	private LocationClient locationClient = null;

	/**
	 * 这个方法会触发百度定位服务,并且在定位完成后回调到MyLocationListner中
	 */
	public void requestLocation()
	{
		// 定位初始化
		if (locationClient!=null)
		{
			// Each call stops any earlier client before making a new one, so only one client is
			// running at a time.
			locationClient.stop();
		}
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息

		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

		option.setOpenGps(true);// 打开gps
		// 2000 ms between repeated fixes.
		option.setScanSpan(2000);
		option.setProdName("OKla");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new MyLocationListener());
		locationClient.start();
		locationClient.requestLocation();
	}
	
    @Override
	protected void onDestroy()
	{
    	// 停止定位
    	if (locationClient!=null)
    	{
    		locationClient.stop();
    		locationClient = null;
    	}
    	
		super.onDestroy();
	}

	class MyLocationListener implements BDLocationListener {

		/**
		 * Fixes arrive here and are dropped.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
		}
	}
}
