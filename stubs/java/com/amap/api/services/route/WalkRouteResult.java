// Stand-in for AMap's search SDK (com.amap.api.services.route): the walking routes found. The app only names the type.
package com.amap.api.services.route;

public class WalkRouteResult {
}
