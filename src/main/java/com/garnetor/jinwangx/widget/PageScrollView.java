/*
 * A horizontal scroller holding one LinearLayout row of pages added with addPage. onMeasure sets
 * every page's width to the incoming width before measuring. onTouchEvent lets normal scrolling
 * run during a drag. On release it picks a page index, mPage, and smooth-scrolls to that page's
 * left edge.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向分页容器（引导页）：每页占满整个宽度，松手后停在最近的一页
 */
public class PageScrollView extends HorizontalScrollView {
	private LinearLayout mPages;
	/**
	 * Index of the page last snapped to. It starts at 0 and the release logic clamps it to the
	 * existing pages.
	 */
	private int mPage;

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mPages = new LinearLayout(context);
		addView(mPages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void addPage(View page) {
		mPages.addView(page, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 每页宽度等于本控件宽度
		for (int i = 0; i < mPages.getChildCount(); i++) {
			// Takes the spec size whatever its mode, and the new width applies in the measure pass
			// that follows.
			mPages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(ev);
		}
		// 拖过四分之一页宽就翻到相邻一页，否则回到当前页
		int w = getWidth();
		// d is the offset from the current page's left edge, positive when dragged toward later
		// pages.
		int d = getScrollX() - mPage * w;
		// With w = 1000 and mPage = 1, releasing at scrollX 1300 gives d = 300 > 250, so it moves
		// to the next page. At 1200, d = 200 and it returns to page 1.
		if (Math.abs(d) > w / 4) {
			// Moves at most one page per release, however far the drag went. With no pages, the
			// clamp leaves 0.
			mPage = Math.max(0, Math.min(mPages.getChildCount() - 1, mPage + (d > 0 ? 1 : -1)));
		}
		smoothScrollTo(mPage * w, 0);
		// Returning without calling super skips the default release and fling handling, so only
		// the snap scroll runs.
		return true;
	}
}
