// Stand-in for AMap's search SDK (com.amap.api.services.route): one leg of a driving route, as map2d's DrivingRouteOverlay reads it.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	private final List<LatLonPoint> polyline;
	private final String instruction;
	private final String action;
	private final String road;

	public DriveStep(List<LatLonPoint> polyline, String instruction, String action, String road) {
		this.polyline = polyline;
		this.instruction = instruction;
		this.action = action;
		this.road = road;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getAction() {
		return action;
	}

	public String getRoad() {
		return road;
	}
}
