/*
 * Lets the list size itself to all of its rows, so an outer scroller does the scrolling.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：按全部内容的高度测量，所有行都是布局好的子View
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The very large AT_MOST bound, Integer.MAX_VALUE >> 2, keeps the size within the 30 bits
		// a MeasureSpec stores beside its mode bits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
