// Stand-in for AMap's search SDK (com.amap.api.services.route): one leg on foot, as map2d's route overlays read it.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One walking leg's polyline, distance, instruction, action and road, set once at construction.
 */
public class WalkStep {
	private final List<LatLonPoint> polyline;
	private final float distance;
	private final String instruction;
	private final String action;
	private final String road;

	public WalkStep(List<LatLonPoint> polyline, float distance, String instruction, String action, String road) {
		this.polyline = polyline;
		this.distance = distance;
		this.instruction = instruction;
		this.action = action;
		this.road = road;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public float getDistance() {
		return distance;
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
