/*
 * Once setNeedBackGesture(true) is called, feeds every touch to a GestureDetector and calls
 * onBackPressed on a qualifying fling.
 */
package com.garnetor.jinwangx.bean;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可开启右滑返回手势的 Activity
 */
public class BaseActivity extends Activity {
	private GestureDetector gestureDetector;
	private boolean needBackGesture = false;

	public void setNeedBackGesture(boolean needBackGesture) {
		this.needBackGesture = needBackGesture;
		// The detector is made once, on the first call, and is kept even when the flag is later
		// set to false.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// 横向向右快速滑过 200 像素以上即返回
					if (e1 != null && e2.getX() - e1.getX() > 200
							&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) / 2) {
						onBackPressed();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (needBackGesture) {
			gestureDetector.onTouchEvent(ev);
		}
		// Events always reach super, so child views still get every touch.
		return super.dispatchTouchEvent(ev);
	}
}
