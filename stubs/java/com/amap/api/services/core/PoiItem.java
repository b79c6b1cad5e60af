// Stand-in for AMap's search SDK (com.amap.api.services): a POI search hit. The app only names the type.
package com.amap.api.services.core;

public class PoiItem {
}
