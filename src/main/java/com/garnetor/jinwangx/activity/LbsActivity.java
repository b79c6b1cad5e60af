/*
 * Requests AMap location updates with GPS enabled, and each fix is reverse-geocoded through
 * Tianditu's TGeoDecode. The address it yields replaces the one-entry list, and the last fix's
 * coordinates are returned with the tapped address. tvNoData shows the locating or error text
 * until an address arrives. onDestroy removes the updates and destroys the proxy.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.AddressListAdapter;
import com.garnetor.jinwangx.util.MyConstants;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapActivity;
import com.tianditu.android.maps.TGeoAddress;
import com.tianditu.android.maps.TGeoDecode;

import java.util.ArrayList;
import java.util.List;

/**
 * 所在位置: locates the user, names the place by reverse geocoding and, when it is tapped, returns it to
 * WriteBlog (result code 11 with "address", "latitude" and "longitude").
 */
public class LbsActivity extends MapActivity implements AMapLocationListener, TGeoDecode.OnGeoResultListener {
	private LocationManagerProxy mLocationManagerProxy;
	private List<String> listAddress = new ArrayList<String>();
	private AddressListAdapter adapter;
	private TextView tvNoData;
	/**
	 * The last successful fix. The list only gets a row after a fix and its geocode, so a tap
	 * never returns these before they are set.
	 */
	private double latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs);
		((TextView) findViewById(R.id.titleBar_tvTitle)).setText("所在位置");
		findViewById(R.id.titleBar_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvNoData = (TextView) findViewById(R.id.lbs_tvNoData);
		tvNoData.setText("正在定位...");
		tvNoData.setVisibility(View.VISIBLE);
		ListView lvAddress = (ListView) findViewById(R.id.lbs_lvAddress);
		adapter = new AddressListAdapter(this, listAddress);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("address", listAddress.get(position));
				data.putExtra("latitude", latitude);
				data.putExtra("longitude", longitude);
				setResult(MyConstants.LBS_ADDRESS, data);
				finish();
			}
		});
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(true);
		// Asks for updates at most every 60 * 1000 ms = 60 s or 15 m of movement, delivered to
		// this activity's AMapLocation callback.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location or a nonzero AMap error code counts as failure, and no geocode is
		// started.
		if (location == null || location.getAMapException().getErrorCode() != 0) {
			tvNoData.setText("定位失败！");
			return;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Converts degrees to the integer microdegrees GeoPoint takes: 24.5 becomes 24500000, and
		// the cast truncates toward zero.
		new TGeoDecode(this).search(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
	}

	@Override
	public void onGeoDecodeResult(TGeoAddress addr, int errCode) {
		if (errCode != 0) {
			tvNoData.setText("获取地址失败！");
			return;
		}
		tvNoData.setVisibility(View.GONE);
		// Each result replaces the previous one, so the list holds at most one address.
		listAddress.clear();
		listAddress.add(addr.toString());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Required by the listener interface; fixes arrive through the AMapLocation overload instead.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onDestroy() {
		// Stops the updates before the proxy is destroyed.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destory();
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
