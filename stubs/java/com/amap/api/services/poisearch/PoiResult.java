// Stand-in for AMap's search SDK (com.amap.api.services): the result of a POI search. The app only names the type.
package com.amap.api.services.poisearch;

public class PoiResult {
}
