/*
 * One page of CommentsEntity results: the datas list plus a pageSize number, both stored as given.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

public class CommentsEntityOne {
	private List<CommentsEntity> datas;
	private int pageSize;

	public List<CommentsEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<CommentsEntity> datas) {
		this.datas = datas;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
