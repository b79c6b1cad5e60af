/*
 * Builds Universal Image Loader options in which one placeholder drawable covers loading, an empty
 * URI and failure.
 */
package com.garnetor.jinwangx.util;

import com.garnetor.jinwangx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

// 图片加载的显示选项
public class Options {
	// 列表图片
	public static DisplayImageOptions getListOptions() {
		return get(R.drawable.bg);
	}

	// 用户头像
	public static DisplayImageOptions getUserOptions() {
		return get(R.drawable.user_boy);
	}

	private static DisplayImageOptions get(int defaultDrawable) {
		// Each call builds a new options object with both memory and disk caching turned on.
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}
}
