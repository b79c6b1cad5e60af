// Stand-in for AMap's search SDK (com.amap.api.services.route): the walk within a bus route leg, as map2d's BusRouteOverlay reads it.
package com.amap.api.services.route;

import java.util.List;

public class RouteBusWalkItem {
	private final List<WalkStep> steps;

	public RouteBusWalkItem(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
