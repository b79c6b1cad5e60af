/*
 * Pull-to-refresh list that keeps the constructors of PullToRefreshListView and changes only the
 * loading indicator. createLoadingLayout builds a BoreLoadingLayout from the mode, the scroll
 * direction from getPullToRefreshScrollDirection and the styled attributes.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class Pull2RefreshListView extends PullToRefreshListView {

	public Pull2RefreshListView(Context context) {
		super(context);
	}

	public Pull2RefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public Pull2RefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	
	public Pull2RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defStyle is not passed on, so this builds the same view as the two-argument constructor.
	 */
	public Pull2RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode,
			TypedArray attrs) {
		return new BoreLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
	}

}
