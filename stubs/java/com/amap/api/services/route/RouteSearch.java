// Stand-in for AMap's search SDK (com.amap.api.services.route.RouteSearch): AMap's route server cannot
// be had, so a route is computed from the query's start and end points alone: one path of one step whose
// polyline is the two points, its length by the great-circle formula. The bus route is that leg on foot,
// as no bus lines are known. The result goes to the listener on the main thread with code 0.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	private final Handler handler;
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		private final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public RouteSearch(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final FromAndTo ft = query.fromAndTo;
		float distance = distance(ft.from, ft.to);
		WalkStep walk = new WalkStep(Arrays.asList(ft.from, ft.to), distance, "步行" + Math.round(distance) + "米到达终点", "直行", "");
		BusStep step = new BusStep(new RouteBusWalkItem(Collections.singletonList(walk)), null);
		final BusRouteResult result = new BusRouteResult(ft.from, ft.to,
				Collections.singletonList(new BusPath(Collections.singletonList(step))));
		handler.post(new Runnable() {
			public void run() {
				listener.onBusRouteSearched(result, 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final FromAndTo ft = query.fromAndTo;
		DriveStep step = new DriveStep(Arrays.asList(ft.from, ft.to), "行驶" + Math.round(distance(ft.from, ft.to)) + "米到达终点", "直行", "");
		final DriveRouteResult result = new DriveRouteResult(ft.from, ft.to,
				Collections.singletonList(new DrivePath(Collections.singletonList(step))));
		handler.post(new Runnable() {
			public void run() {
				listener.onDriveRouteSearched(result, 0);
			}
		});
	}

	/** Great-circle (haversine) distance in metres on a sphere of the Earth's mean radius. */
	private static float distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
