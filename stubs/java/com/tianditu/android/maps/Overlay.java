// Stand-in for the Tianditu map SDK (com.tianditu.android.maps): a layer the MapView draws over the map and offers taps to.
package com.tianditu.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	/** Marks an overlay whose items a tap can snap to. */
	public interface Snappable {
	}

	/** Draws this layer; the MapView calls it on every draw. */
	public void draw(Canvas canvas, MapView mapView) {
	}

	/** A tap at view pixel (x, y); true if this layer took it. */
	boolean onTap(int x, int y, MapView mapView) {
		return false;
	}
}
