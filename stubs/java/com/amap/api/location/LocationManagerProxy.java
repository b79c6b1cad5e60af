// Stand-in for AMap's location SDK (com.amap.api.location.LocationManagerProxy): hands requests on to
// Android's LocationManager (network provider, plus GPS when enabled) and gives listeners the position
// Android reports as an AMapLocation. Defines no AMapLocationClient on purpose: map2d looks that up by name.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	/** provider "lbs" (AMap's mixed positioning) is Android's network provider, with GPS if enabled. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		requests.put(listener, forward);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forward);
		if (gpsEnable)
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = requests.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}

	public void destory() {
		for (LocationListener forward : requests.values())
			manager.removeUpdates(forward);
		requests.clear();
	}
}
