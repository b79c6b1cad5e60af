/*
 * Grid form of Pull2RefreshListView. It passes each constructor to PullToRefreshGridView and
 * overrides createLoadingLayout, so the pull indicators are BoreLoadingLayout objects built with
 * the current mode, scroll direction and styled attributes.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class Pull2ToRefreshGridView extends PullToRefreshGridView {

	public Pull2ToRefreshGridView(Context context) {
		super(context);
	}

	public Pull2ToRefreshGridView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
	}

	public Pull2ToRefreshGridView(Context context, Mode mode) {
		super(context, mode);
	}

	
	public Pull2ToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode,
			TypedArray attrs) {
		return new BoreLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
	}

}
