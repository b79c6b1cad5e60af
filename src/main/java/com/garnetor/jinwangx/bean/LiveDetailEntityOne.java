/*
 * Holds one page of LiveDetailEntity feed entries in datas along with a pageSize number, both
 * stored as set.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

/** A page of a live room's feed. */
public class LiveDetailEntityOne {
	private int pageSize;
	private List<LiveDetailEntity> datas;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<LiveDetailEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<LiveDetailEntity> datas) {
		this.datas = datas;
	}
}
