// Stand-in for AMap's location SDK (com.amap.api.location): a position as Android reported it, with
// AMap's error code (always 0: Android reports only real fixes).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
