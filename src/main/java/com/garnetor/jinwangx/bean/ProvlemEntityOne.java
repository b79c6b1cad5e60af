/*
 * Pairs a list of ProvlemEntity topics with pageNow, the page number that list belongs to. pageNow
 * is 0 until it is set.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

/**
 * One page of topics.
 */
public class ProvlemEntityOne {

	private int pageNow;
	private List<ProvlemEntity> datas;

	public int getPageNow() { return pageNow; }
	public void setPageNow(int pageNow) { this.pageNow = pageNow; }
	public List<ProvlemEntity> getDatas() { return datas; }
	public void setDatas(List<ProvlemEntity> datas) { this.datas = datas; }
}
