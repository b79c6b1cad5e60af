// Stand-in for AMap's search SDK (com.amap.api.services): the POI search and its query. The app only names the types.
package com.amap.api.services.poisearch;

public class PoiSearch {
	public static class Query {
	}
}
