/*
 * Caches the JSON text of each response by URL in the RequestCache table through DbHelper.
 * setRequestList updates existing rows or inserts a new one, and getRequest returns the stored
 * text, or "" when nothing matches. Values are placed directly in the SQL with their single quotes
 * doubled.
 */
package com.garnetor.jinwangx.database;

import android.database.Cursor;

public class RequestCache {
	private DbHelper dbHelper = new DbHelper();

	public void setRequestList(String url, String jsonData) {
		// LIKE is used for the match, so the update below changes every row whose url matches.
		Cursor cursor = dbHelper.RawQuery("select * from RequestCache where url like '"
				+ sqlEscape(url) + "'", null);
		if (null != cursor && cursor.getCount() > 0) {
			dbHelper.ExecSQL("update RequestCache set jsonData = '" + sqlEscape(jsonData)
					+ "' where url like '" + sqlEscape(url) + "'");
			cursor.close();
		} else {
			dbHelper.ExecSQL("insert into RequestCache ('url','jsonData') values('"
					+ sqlEscape(url) + "','" + sqlEscape(jsonData) + "')");
		}
	}

	public String getRequest(String url) {
		String jsonData = "";

		Cursor cursor = dbHelper
				.RawQuery("select * from RequestCache where url like '" + sqlEscape(url)
						+ "'", null);
		// Only the first matching row is read.
		if (null != cursor && cursor.moveToFirst()) {
			jsonData = cursor.getString(cursor.getColumnIndex("jsonData"));
		}
		if (null != cursor)
			cursor.close();

		return jsonData;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String sqlEscape(String value) {
		// For example, O'Brien becomes O''Brien; a null passes through and is concatenated as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

}
