// Stand-in for AMap's search SDK (com.amap.api.services.route): the bus ride within a bus route leg, as map2d's BusRouteOverlay reads it.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Holds one bus ride's line name, polyline, departure and arrival stations and the number of
 * stations passed, all set once when it is built.
 */
public class RouteBusLineItem {
	private final String busLineName;
	private final List<LatLonPoint> polyline;
	private final BusStationItem departureBusStation;
	private final BusStationItem arrivalBusStation;
	private final int passStationNum;

	public RouteBusLineItem(String busLineName, List<LatLonPoint> polyline, BusStationItem departureBusStation,
			BusStationItem arrivalBusStation, int passStationNum) {
		this.busLineName = busLineName;
		this.polyline = polyline;
		this.departureBusStation = departureBusStation;
		this.arrivalBusStation = arrivalBusStation;
		this.passStationNum = passStationNum;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	public int getPassStationNum() {
		return passStationNum;
	}
}
