/*
 * Shows a toast with a message, either short or for a caller-given duration such as
 * Toast.LENGTH_LONG.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;
import android.widget.Toast;

public class T {
	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
