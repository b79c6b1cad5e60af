/*
 * Starts an asynchronous route search between two points with the AMap route search API, or shows
 * a toast when either point is null. The context doubles as the result listener, so it must
 * implement RouteSearch.OnRouteSearchListener or the cast throws ClassCastException. Mode 0 runs a
 * bus query with a fixed city and mode 2 a driving query, each passing the mode value itself as
 * the query mode; any other mode shows the requesting toast but sends no query.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;

public class AMap_Method {

	/**
	 * 开始进行路线搜索
	 * @param context
	 * @param startPoint 起点
	 * @param endPoint  终点
	 * @param routeSearchMethod 搜索类型
	 */
	public static void searchRouteResult(Context context,LatLonPoint startPoint, LatLonPoint endPoint,int routeSearchMethod) {
		if (startPoint == null) {
			UIUtil.toastShow(context, "起点获取失败");
		}else if(endPoint == null){
			UIUtil.toastShow(context, "终点获取失败");
		}else{
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
			RouteSearch routeSearch = new RouteSearch(context);
			routeSearch.setRouteSearchListener((RouteSearch.OnRouteSearchListener) context);//注册监听事件
			
			  UIUtil.toastShow(context, "正在请求路线规划数据……");
			
			switch (routeSearchMethod) { //判断是哪种类型的 线路搜索
			
			     case 0: {  //公交路线规划
			    	                           //start,end,方式，     市区
			    	 RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, routeSearchMethod, "柳州", 0);
			    	 routeSearch.calculateBusRouteAsyn(query);
			    	 break;
			     }
			
			     case 2: {  //驾车路线规划
			    	 RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, routeSearchMethod, null, null, "");
			    	 routeSearch.calculateDriveRouteAsyn(query);     
			    	 break;
			     }
			     default:
			    	 break;
			}
		}
    }
}
