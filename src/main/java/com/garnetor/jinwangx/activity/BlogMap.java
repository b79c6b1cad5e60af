package com.garnetor.jinwangx.activity;

import android.content.Intent;

import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.common.PersistenceKey;

/**
 * 鲜料地图: the tip-offs of SubBlogFragment.listBlog that have a place; tabs as on the news map.
 */
public class BlogMap extends NewsMap {
	{
		tabCodes = new int[] { PersistenceKey.RESULT_CODE_NEWS, 0, PersistenceKey.RESULT_CODE_BUSINESS };
	}

	@Override
	protected void initData() {
		if (SubBlogFragment.listBlog != null)
			for (BlogEntity blog : SubBlogFragment.listBlog) {
				Intent intent = new Intent(this, BlogDetail.class);
				intent.putExtra("isFromMain", false);
				intent.putExtra("blog", blog);
				intent.putExtra("id", blog.getId());
				add(blog.getLatitude(), blog.getLongitude(), blog.getTitle(), blog.getPosttime(), intent);
			}
	}
}
