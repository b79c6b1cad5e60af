/*
 * Page wrapper pairing a list of NewsEntity with a page-size int. The setter stores the list
 * reference and the getter returns that same reference.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

public class NewsEntityOne {
	private List<NewsEntity> datas;
	private int pageSize;

	public List<NewsEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<NewsEntity> datas) {
		this.datas = datas;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
