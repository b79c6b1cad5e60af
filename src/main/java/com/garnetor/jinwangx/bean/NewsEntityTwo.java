/*
 * Same shape as NewsEntityOne, but its list holds BlogEntity items. The page size is 0 until it is
 * set.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

public class NewsEntityTwo {
	private List<BlogEntity> datas;
	private int pageSize;

	public List<BlogEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<BlogEntity> datas) {
		this.datas = datas;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
