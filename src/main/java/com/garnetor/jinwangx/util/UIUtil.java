/*
 * Shows a short toast with the given text.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {
	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
