// Stand-in for the Tianditu map SDK (com.tianditu.android.maps): the map view. It has no map tiles (the
// tile server cannot be had): it places points by the Web Mercator projection around its centre at its
// zoom level, draws its overlays, lays out child views at their GeoPoints, offers taps to the overlays
// (top one first) and draws no zoom buttons.
package com.tianditu.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		private final GeoPoint point;
		private final int alignment;

		/** The child's alignment (Gravity) is taken at the point; a null point is the view's top left. */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setBuiltInZoomControls(boolean on) {
		// No zoom buttons are drawn (see the top of this file).
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The view pixel at which the point lies. */
	Point toPixels(GeoPoint p) {
		double[] c = world(center), q = world(p);
		return new Point((int) Math.round(q[0] - c[0]) + getWidth() / 2, (int) Math.round(q[1] - c[1]) + getHeight() / 2);
	}

	private double[] world(GeoPoint p) {
		double size = 256 * Math.pow(2, zoom), lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return new double[] { (p.getLongitudeE6() / 1E6 + 180) / 360 * size,
				(1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = lp.point == null ? new Point(0, 0) : toPixels(lp.point);
			Rect out = new Rect();
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(p.x, p.y, p.x, p.y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap((int) event.getX(), (int) event.getY(), this)) {
					invalidate();
					return true;
				}
		return isEnabled();
	}
}
