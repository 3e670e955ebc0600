/*
 * Lets the user pick a location on a Baidu map, confirm or edit its address, and pass the result
 * on to the next screen. The incoming JSON extra is kept in jo. A point comes from a map or POI
 * tap (marker plus reverse geocoding), from the location client when nothing is chosen yet, or
 * from the next screen's result. The next button adds the point in Baidu and WGS84 coordinates and
 * the address to jo, then opens ColumnActivity with it. Backing out returns jo to the caller.
 */
package com.valvozo.android.columnactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valvozo.android.lib.R;
import com.valvozo.android.utils.PositionUtil;
import com.valvozo.android.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class BDMapActivity extends ValvozoBaseActivity {

	private static final String LTAG = BDMapActivity.class.getSimpleName();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient locationClient = null;
	/**
	 * Starts as an empty object and is replaced by the parsed intent extra in onCreate; the same
	 * object is sent back on finish and forward on the next button.
	 */
	JSONObject jo = new JSONObject();

	@Override
	public void finish() {
		Intent intent = new Intent();
		if (jo.has("function")) {
			jo.remove("function");
		}
		try {
			// The caller gets the incoming JSON back with function set to 1416, under result code
			// 1.
			jo.put("function", 1416);
			intent.putExtra("json_object", jo.toString());

		} catch (Exception exception) {

		}
		// The result has to be set before super.finish so that it reaches the caller.
		this.setResult(1, intent);
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jsonStr = getIntent().getStringExtra("json_object");
		try {
			jo = new JSONObject(jsonStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs before setContentView because the layout inflates a MapView.
		SDKInitializer.initialize(this.getApplicationContext());
		setContentView(R.layout.columnview_companyregister_bdmap);
		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap
				.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
					@Override
					public boolean onMapPoiClick(MapPoi paramMapPoi) {
						// A POI tap is handled like a plain map tap: marker, address lookup and
						// stored point; returning true consumes the tap.
						initOverLay(paramMapPoi.getPosition().latitude,
								paramMapPoi.getPosition().longitude);
						getAddress(paramMapPoi.getPosition());
							companyLatlng = new LatLng(paramMapPoi.getPosition().latitude,paramMapPoi.getPosition().longitude);
						return true;
					}

					@Override
					public void onMapClick(LatLng paramLatLng) {
						initOverLay(paramLatLng.latitude, paramLatLng.longitude);
						getAddress(paramLatLng);
							companyLatlng = new LatLng(paramLatLng.latitude,paramLatLng.longitude);
					}

				});

		TitleBar tb = (TitleBar) findViewById(R.id.titleBar);

		tb.logo().setVisibility(View.GONE);
		tb.title().setVisibility(View.VISIBLE);
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.VISIBLE);
		tb.setLeftAsBackButton();
		tb.title().setText("地图");
		tb.right().setText("下一步");
		tb.left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				BDMapActivity.this.finish();
			}
		});

		tb.right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				// Nothing happens until a point is known from a tap, a location fix or a returned
				// result.
				if (companyLatlng != null) {
					String addr = ((EditText) findViewById(R.id.et_addr))
							.getText().toString().trim();
					// If the user edited the address, the typed text is used and the coordinates
					// drop to 0,0; for example, a geocoded address changed by hand is sent with
					// latitude 0 and longitude 0 and GPS values converted from 0,0.
					if (!addr.equals(address)) {
						address = addr;
						companyLatlng = new LatLng(0, 0);
					}
					try {
						if (jo.has("latitude")) {
							jo.remove("latitude");
						}
						if (jo.has("longitude")) {
							jo.remove("longitude");
						}
						if (jo.has("addr")) {
							jo.remove("addr");
						}
						if (jo.has("function")) {
							jo.remove("function");
						}
						// Converts the Baidu bd09 coordinates to WGS84, so the next screen gets
						// both pairs.
						PositionUtil pu = new PositionUtil();
						PositionUtil.Gps gps = pu.bd09_To_Gps84(companyLatlng.latitude,
								companyLatlng.longitude);
						
						jo.put("latitude", companyLatlng.latitude);
						jo.put("longitude", companyLatlng.longitude);
						jo.put("gps_latitude", gps.getWgLat());
						jo.put("gps_longitude", gps.getWgLon());
						jo.put("addr", address);
						Intent i = new Intent();
						jo.put("function", 1417);
						i.putExtra("json_object", jo.toString());

						i.setClass(BDMapActivity.this, ColumnActivity.class);
						// Request code 2000 is the one onActivityResult checks for the returned
						// point.
						startActivityForResult(i, 2000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// 定位初始化
		locationClient = new LocationClient(this);
		// High accuracy with GPS, Baidu bd09ll coordinates and no address in the fix; the client
		// is only started in onStart when no point is known yet.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

		option.setOpenGps(true);// 打开gps
		option.setScanSpan(100);
		option.setProdName("OKla");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new MyLocationListener());

	}
	
	/**
	 * Stays null until a point is known; onStart uses this to choose between redrawing the point
	 * and asking for a location fix.
	 */
	LatLng companyLatlng;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from request 2000 is used; latitude and longitude are read as strings
		// and parsed, so "30.5" becomes 30.5.
		if (requestCode == 2000 && resultCode == 1) {
			try {
				JSONObject jo = new JSONObject(data.getStringExtra("json_object"));
				companyLatlng = new LatLng(Double.valueOf(jo.getString("latitude")),Double.valueOf(jo.getString("longitude")));
				address = jo.getString("addr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStart() {
		// When a point already exists (for example after coming back from the next screen) it is
		// redrawn instead of locating again.
		if (companyLatlng != null) {
			initOverLay(companyLatlng.latitude,companyLatlng.longitude);
			showPop(address,companyLatlng);
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
		super.onStart();
	}
	
	
	@Override
	protected void onPause() {
		// The MapView is told about each lifecycle step, as the map SDK expects.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		// Stops location updates so that the listener does not outlive the activity.
		locationClient.stop();

		super.onDestroy();
	}

	// 清除覆盖物，在指定位置添加标记并移动地图中心
	public void initOverLay(double latitude, double longitude) {
		// Clearing first keeps at most one marker on the map.
		mBaiduMap.clear();
		LatLng ll = new LatLng(latitude, longitude);
		BitmapDescriptor bd1 = BitmapDescriptorFactory
				.fromResource(R.drawable.bdmap_mark);
		OverlayOptions option = new MarkerOptions().position(ll).icon(bd1);
		mBaiduMap.addOverlay(option);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * Only the address field is updated; the point argument is not used.
	 */
	public void showPop(String addr, LatLng pt) {
		((EditText) findViewById(R.id.et_addr)).setText(addr);
	}

	// 定位SDK监听函数
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix moves the marker, shows the fix's address and replaces the chosen point; a
			// null address string is stored as empty.
			if (location != null) {
				initOverLay(location.getLatitude(), location.getLongitude());
				showPop(location.getAddrStr(), new LatLng(
						location.getLatitude(), location.getLongitude()));
				companyLatlng = new LatLng(
						location.getLatitude(), location.getLongitude());
				address = location.getAddrStr() == null ? "" : location.getAddrStr();

			}
		}
	}
	// 地理编码后的详细地址
		private GeoCoder mSearch;
		/**
		 * The last geocoded or located address; the next button compares the address field against
		 * it to detect a manual edit.
		 */
		String address = "";
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// Forward geocoding is never requested here, so this callback does nothing.
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 详细地址获取失败
				} else {
					// 成功的话可用result.getLocation().latitude,
					// result.getLocation().longitude得到经纬度

				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On failure the address becomes empty and the text field is left as it is.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 详细地址获取失败
					address = "";
				} else {
					// 成功的话可用result.getLocation().latitude,
					// result.getLocation().longitude得到经纬度
					// result.getAddress() 详细地址

					address = result.getAddress();
					// On success the address field shows the geocoded address for the result's
					// location.
					showPop(address,result.getLocation());

				}
			}

		};
		
		/**
		 * The address and the address field are emptied before each lookup, so they stay empty
		 * until a successful result arrives. Each call replaces the previous GeoCoder with a new one.
		 */
		void getAddress(LatLng ptCenter) {
			address = "";
			showPop(address, ptCenter);
			if (mSearch != null) {
				mSearch.destroy();
			}
			mSearch = GeoCoder.newInstance();
			// The listener is attached before the request so that the reverse geocoding result
			// reaches it.
			mSearch.setOnGetGeoCodeResultListener(listener);
			// 获取点击的坐标地址
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
}
