/*
 * Adds a full-width view, as tall as the status bar, to the top of the activity's decor view. It
 * starts hidden and can be shown and given a background resource, which draws colour behind a
 * transparent status bar.
 */
package com.garnetor.jinwangx.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// 透明状态栏下，在状态栏后面垫一条着色的 View
public class SystemBarTintManager {
	private View statusBarView;

	public SystemBarTintManager(Activity activity) {
		Resources res = activity.getResources();
		// Looks up the platform's status_bar_height dimension by name. If it is not found (id 0),
		// the strip gets height 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		statusBarView = new View(activity);
		statusBarView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				id > 0 ? res.getDimensionPixelSize(id) : 0, Gravity.TOP));
		// Stays hidden until setStatusBarTintEnabled(true) is called.
		statusBarView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarView.setBackgroundResource(res);
	}
}
