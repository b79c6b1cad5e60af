// Stand-in for AMap's search SDK (com.amap.api.services.route): one bus route, as map2d's route overlays read it.
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
	private final List<BusStep> steps;

	public BusPath(List<BusStep> steps) {
		this.steps = steps;
	}

	public List<BusStep> getSteps() {
		return steps;
	}
}
