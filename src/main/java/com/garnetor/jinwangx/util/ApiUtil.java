/*
 * Resolves a string resource, filling its format placeholders with the given arguments.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;

public class ApiUtil {

	public static String formatUrl(Context context, int res, Object... formatArgs) {
		return context.getString(res, formatArgs);
	}
}
