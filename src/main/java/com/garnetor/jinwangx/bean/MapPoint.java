/*
 * Serializable point with coordinates, a title and content, all held in public, mutable fields.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

public class MapPoint implements Serializable {
	public double longitude; // 经度
	public double latitude; // 纬度
	public String title; // 标题
	public String content; // 内容

	/**
	 * Arguments go in the order longitude, latitude, so swapping the first two silently swaps the
	 * coordinates.
	 */
	public MapPoint(double Lon, double Lat, String Title, String Content) {

		longitude = Lon;
		latitude = Lat;
		title = Title;
		content = Content;
	}

}
