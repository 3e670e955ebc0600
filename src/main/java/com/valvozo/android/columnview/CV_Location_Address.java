/*
 * Shows a list of nearby places from the inherited "POI" list and hands the chosen place back to
 * the calling activity. The two-argument constructor sets up the list, a location client that
 * reports a fix every 2000 ms, and a header row. preCommand starts or stops that client by command
 * id. Each fix rewrites the latitude and longitude query sent with list requests, and only the
 * first fix reloads the list, guarded by refresh. Tapping a row or the header sets result code 3
 * with "name" and "address" extras and finishes the activity.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_Location_Address extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {
	private LocationClient locationClient = null;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Starts true and is cleared by the first location fix, so later fixes only update the query
	 * parameters without reloading the list.
	 */
	boolean refresh = true;

	public CV_Location_Address(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets up the list, the location client and the header; the one-argument
	 * form leaves locationClient null.
	 */
	public CV_Location_Address(Context context, AttributeSet attrs) {
		super(context, attrs);

		functionName = "POI";
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);

		listView.enableAutoLoadMore();
		
		tb.title().setText("地点");

		tb.right().setVisibility(GONE);

		clearListData();

		locationClient = new LocationClient(act);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		option.setOpenGps(true);// 打开gps
		// Once started, the client reports every 2000 ms; each report passes through
		// MyLocationListener.
		option.setScanSpan(2000); // 定位间隔
		option.setProdName("OKla"); // 产品名称
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new MyLocationListener());

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header row lets the user pick no place; it returns an empty name together with a
		// fixed address text.
		LinearLayout hv = (LinearLayout) inflater.inflate(R.layout.listitem_location_address_header, null);
		hv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent();
					i.putExtra("name", "");
					i.putExtra("address", "不显示");
					// Result code 3 is also used by onItemSelected, so the caller gets the same
					// extras either way.
					act.setResult(3, i);
					act.finish();
				} catch (Exception e) {

				}
			}
		});
		listView.addHeaderView(hv);
	}

	@Override
	public void setParams(JSONObject params) {

	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// bindItemView stores each row's JSON in itemData, so the cast holds for rows bound there.
		// If name or address is missing, getString throws and the tap is ignored without
		// finishing.
		JSONObject js = (JSONObject) vh.itemData;
		try {
			String name = js.getString("name");
			String address = js.getString("address");
			Intent i = new Intent();
			i.putExtra("name", name);
			i.putExtra("address", address);
			act.setResult(3, i);
			act.finish();

		} catch (JSONException e) {

		}
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// objects is empty only for a new holder, so the row layout is inflated once and its views
		// are cached: index 0 is the title and index 1 is the address.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_location_address, null, false);
			vh.objects.add(item1.findViewById(R.id.tv_title));
			vh.objects.add(item1.findViewById(R.id.tv_addr));
			vh.layout.addView(item1);
		}
		try {
			// itemData is set before the field reads, so a later tap still finds this row's JSON
			// even when a missing field stops the text updates.
			vh.itemData = js;
			((TextView) vh.objects.get(0)).setText(js.getString("name"));
			((TextView) vh.objects.get(1)).setText(js.getString("address"));
		} catch (Exception e) {

		}
	}

	// 根据命令启动或停止定位
	@Override
	public int preCommand(int cmdId, Object param, Object extra) {
		super.preCommand(cmdId, param, extra);
		if (cmdId == 110) {
			// start begins periodic updates, and requestLocation asks for a fix right away.
			locationClient.start();
			locationClient.requestLocation();
		}
		if (cmdId == 240) {
			locationClient.stop();
		}

		return 0;
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// A fix at latitude 39.9 and longitude 116.4 passes "&latitude=39.9&longitude=116.4"
			// to setMoreParams.
			setMoreParams("&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude());
			if (refresh == true) {
				// Only the first fix reaches this reload; after it, refresh stays false for the
				// life of the view.
				reloadData(true);
				refresh = false;
			}
		}

	}
}
