/*
 * Holds one page of LiveCommentEntity items in datas along with a pageSize number. The setter
 * stores the given list itself.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

/** A page of a live room's comments. */
public class LiveCommentEntityOne {
	private int pageSize;
	private List<LiveCommentEntity> datas;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<LiveCommentEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<LiveCommentEntity> datas) {
		this.datas = datas;
	}
}
