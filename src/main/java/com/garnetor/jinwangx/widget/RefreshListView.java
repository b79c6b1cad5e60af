/*
 * Extends ListView with a pull-down header and a load-more footer. While the list is at its top,
 * touch moves grow the header's layout height by a damped amount. On release, a header taller than
 * mHeaderReady switches to the refreshing state, holds at that height and calls onRefresh(); a
 * shorter one collapses. The footer row calls onLoadMore() when clicked, or when scrolling stops
 * with the last row visible. mRefreshing and mLoading block repeat callbacks until the caller ends
 * them with stopRefresh() or stopLoadMore().
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView：下拉头部超过一定高度松手回调onRefresh()，
 * 滑到底部或点击底部“查看更多”回调onLoadMore()
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private IRefreshListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderHint, mHeaderTime, mFooter;
	/**
	 * Release threshold in pixels: 6 × 10 dp = 60 dp, so at density 2 the header must pass 120 px
	 * before a release refreshes.
	 */
	private int mHeaderReady;
	/**
	 * -1 means no gesture is being tracked; the up/cancel branch resets it so the first event of
	 * the next gesture seeds it again.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true, mEnablePullLoad, mRefreshing, mLoading;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mHeaderReady = pad * 6;
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setPadding(0, 0, 0, pad);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		// ListView measures a header row of height 0 as wrap_content, so the pulled header sits in
		// a container that wraps it and takes its height exactly
		LinearLayout container = new LinearLayout(context);
		// The header starts at height 0, hidden, and setHeaderHeight changes only this layout
		// param afterwards.
		container.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps on the header row do not count as item clicks.
		addHeaderView(container, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setText("查看更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added even while load-more is off, only GONE, so getCount() includes the footer whether
		// or not it shows.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshListViewListener(IRefreshListViewListener l) {
		mListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	/**
	 * Clearing mRefreshing before the height reset lets setHeaderHeight put back the pull hint and
	 * lets the next pull start.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// An upward drag can ask for a negative height; it is clamped to 0.
		mHeader.getLayoutParams().height = Math.max(0, height);
		mHeader.requestLayout();
		// While refreshing, the hint keeps its refreshing text.
		if (!mRefreshing) {
			mHeaderHint.setText(height > mHeaderReady ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// mLoading keeps a second scroll-stop or click from firing onLoadMore again before
		// stopLoadMore() is called.
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int height = mHeader.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is the finger's travel since the last event; dividing by 1.8 damps the pull, e.g.
			// a 90 px drag grows the header by 50 px.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top of the list, and either downward or while the header is already
			// open, so an upward drag shrinks an open header before the list scrolls.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) (dy / 1.8f));
				// Keeps the header row pinned at the top while it grows; returning true consumes
				// the move so ListView does not scroll as well.
				setSelection(0);
				return true;
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			if (!mRefreshing && height > 0) {
				// E.g. with a threshold of 120 px, a release at 150 px refreshes and snaps to 120,
				// while a release at 80 px collapses to 0; without a listener the header always
				// collapses.
				if (height > mHeaderReady && mListener != null) {
					// Set before setHeaderHeight, so the refreshing hint just below is not
					// replaced by the pull text.
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderReady);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() counts the header and the footer, so this holds when the footer row is on
		// screen as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public interface IRefreshListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
