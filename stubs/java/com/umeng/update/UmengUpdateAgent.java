// Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent). Umeng's update server cannot be
// had, so every check answers "no update" (status 1) to the listener on the main thread; the wifi-only
// and auto-popup settings therefore change nothing, and there is never an update dialog to show.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void silentUpdate(Context context) {
		update(context);
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onUpdateReturned(1, null);
				}
			});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
