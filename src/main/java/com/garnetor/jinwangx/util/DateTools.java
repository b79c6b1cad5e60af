/*
 * Turns a timestamp string into a relative label for display.
 */
package com.garnetor.jinwangx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateTools {
	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 的时间显示为距今多久："刚刚"、"5分钟前"、"3小时前"、"2天前"，
	 * 一个月以上显示日期；不是这种格式的按原样返回。
	 */
	public static String getTimeBefore(String time) {
		try {
			// Whole minutes elapsed, truncated, using the device clock and default time zone. For
			// example, 150 minutes gives 150 / 60 = 2, so "2小时前". A time in the future gives
			// negative minutes and lands in the first branch.
			long minutes = (System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			// From 30 days on, the first ten characters, the yyyy-MM-dd part, are shown.
			return time.substring(0, 10);
		} catch (ParseException e) {
			return time;
		}
	}
}
