/*
 * A LoadingLayout whose state hooks turn the header image to an angle set by the scroll direction,
 * the mode, and whether a release would refresh. While refreshing, the image is swapped for the
 * progress view. resetImpl turns the arrow back and hides the progress.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * 箭头式加载头：拉动时箭头指向拉动方向，可以松手时箭头掉头，刷新时换成转圈进度
 */
public class BoreLoadingLayout extends LoadingLayout {

	public BoreLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	/**
	 * 箭头图片朝下；横向时转90度
	 */
	private float arrowAngle(boolean release) {
		// E.g. horizontal, pulling from the end, ready to release: 270 + 180 + 180 = 630 degrees,
		// which points the same way as 270.
		float angle = mScrollDirection == Orientation.HORIZONTAL ? 270f : 0f;
		if (mMode == Mode.PULL_FROM_END) {
			angle += 180f;
		}
		return release ? angle + 180f : angle;
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}

	/**
	 * Nothing happens when the drawable is set, and onPullImpl ignores the pull distance, so the
	 * arrow moves only on state changes.
	 */
	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
		mHeaderImage.setRotation(arrowAngle(false));
	}

	@Override
	protected void releaseToRefreshImpl() {
		mHeaderImage.setRotation(arrowAngle(true));
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void resetImpl() {
		mHeaderImage.setRotation(arrowAngle(false));
		mHeaderProgress.setVisibility(View.GONE);
	}
}
