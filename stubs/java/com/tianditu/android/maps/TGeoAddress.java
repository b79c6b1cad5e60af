// Stand-in for the Tianditu map SDK (com.tianditu.android.maps): a reverse-geocoded address. With no
// geocoding server to ask, the address is the point itself, written as "latitude,longitude" in degrees.
package com.tianditu.android.maps;

public class TGeoAddress {
	private final String fullName;

	TGeoAddress(GeoPoint point) {
		fullName = point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6;
	}

	@Override
	public String toString() {
		return fullName;
	}
}
