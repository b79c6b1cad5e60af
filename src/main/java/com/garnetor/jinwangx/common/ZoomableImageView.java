/*
 * Keeps one Matrix: pinch gestures scale it around the fingers' focus point, and one-finger moves
 * translate it. The matrix is applied to the image after every touch event. The first touch
 * switches the view to MATRIX scale type, starting from whatever matrix the previous scale type
 * produced, so the image does not jump.
 */
package com.garnetor.jinwangx.common;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、单指拖动的 ImageView
 */
public class ZoomableImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous event, so postScale compounds it: two
				// steps of 1.1 give 1.21. No minimum or maximum scale is kept.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 第一次触摸时从当前的适配显示开始变换
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
		}
		// Updated on every event, including touch-down, so the first move after a new touch pans
		// from that point instead of jumping by the distance from the last gesture.
		lastX = event.getX();
		lastY = event.getY();
		setImageMatrix(matrix);
		// Returning true claims the whole gesture without calling the superclass, so click
		// listeners set on this view never fire.
		return true;
	}
}
