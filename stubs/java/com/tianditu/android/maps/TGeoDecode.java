// Stand-in for the Tianditu map SDK (com.tianditu.android.maps): reverse geocoding. It answers, on the
// main thread with code 0, an address made from the point (see TGeoAddress).
package com.tianditu.android.maps;

import android.os.Handler;
import android.os.Looper;

public class TGeoDecode {
	private final OnGeoResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnGeoResultListener {
		void onGeoDecodeResult(TGeoAddress address, int errCode);
	}

	public TGeoDecode(OnGeoResultListener listener) {
		this.listener = listener;
	}

	public void search(GeoPoint point) {
		final TGeoAddress address = new TGeoAddress(point);
		handler.post(new Runnable() {
			public void run() {
				listener.onGeoDecodeResult(address, 0);
			}
		});
	}
}
