// Stand-in for AMap's location SDK (com.amap.api.location, old LocationManagerProxy API): the listener
// that LocationManagerProxy hands positions to.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
