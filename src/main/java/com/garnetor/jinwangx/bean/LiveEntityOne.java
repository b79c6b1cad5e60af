/*
 * Plain holder with no logic: a page-size int and a list of LiveEntity items, each returned
 * exactly as its setter stored it.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

/** A page of live rooms. */
public class LiveEntityOne {
	private int pageSize;
	private List<LiveEntity> datas;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<LiveEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<LiveEntity> datas) {
		this.datas = datas;
	}
}
