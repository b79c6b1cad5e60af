/*
 * An ImageView drawn through a matrix. fit() scales the image to fit the view and centers it
 * whenever the size or drawable changes. Pinches scale around the focus point, from 1× to 4× of
 * that fit, and single-finger drags move a zoomed image. Every matrix change goes through apply(),
 * which keeps the image filling the view, or centered on any axis where it is smaller. apply()
 * also updates onLeftSide and onRightSide, so a parent pager can tell whether the image sits at an
 * edge.
 */
package com.news.view.imageshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片。未放大时翻页器可以翻页；放大后拖到左/右边缘
 * （onLeftSide/onRightSide）才把翻页交给翻页器。
 */
public class TouchImageView extends ImageView {
	/**
	 * Set by apply(): true when the image's left or right edge is within 1 px of the view's edge.
	 */
	public boolean onLeftSide, onRightSide;
	/**
	 * Zoom relative to the fitted image; pagerCanScroll() compares it with exactly 1f, the value
	 * that fit() and the lower clamp in onScale both set.
	 */
	private float mScale = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// E.g. at mScale 3 a factor of 1.5 gives 4.5, which is clamped to 4, so
						// the matrix is scaled by 4/3.
						float scale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
						Matrix m = new Matrix(getImageMatrix());
						m.postScale(scale / mScale, scale / mScale, detector.getFocusX(),
								detector.getFocusY());
						mScale = scale;
						apply(m);
						return true;
					}
				});
	}

	/**
	 * 没有放大时翻页器可以翻页
	 */
	public boolean pagerCanScroll() {
		return mScale == 1f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	/**
	 * 图片按比例居中铺满控件，缩放复原
	 */
	private void fit() {
		Drawable d = getDrawable();
		// Before layout the width is 0 and there is no target rectangle; onSizeChanged calls fit()
		// again once there is one.
		if (d == null || getWidth() == 0) {
			return;
		}
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		apply(m);
	}

	/**
	 * 限制图片不拖出控件（比控件小的方向居中），并记下是否到了左右边缘
	 */
	private void apply(Matrix m) {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		// E.g. in a 100 px wide view, an image spanning 20..80 fits and gets dx = 20 - 20 = 0,
		// staying centered; one spanning 10..210 gets dx = min(0, -10) + 0 = -10, bringing its
		// left edge back to 0.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		m.postTranslate(dx, dy);
		onLeftSide = r.left + dx >= -1;
		onRightSide = r.right + dx <= getWidth() + 1;
		setImageMatrix(m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				Matrix m = new Matrix(getImageMatrix());
				m.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				apply(m);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of the first two fingers lifts, the other one becomes the drag reference,
			// so the next move does not jump by the distance between them.
			int i = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(i);
			mLastY = event.getY(i);
			break;
		}
		// Always consumes the event so that later moves of the gesture keep arriving.
		return true;
	}
}
