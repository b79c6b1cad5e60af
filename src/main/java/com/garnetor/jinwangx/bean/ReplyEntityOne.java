/*
 * Pairs one page of ReplyEntity items with pageNow, its page number. No logic beyond plain
 * accessors.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

/**
 * One page of replies.
 */
public class ReplyEntityOne {

	private int pageNow;
	private List<ReplyEntity> datas;

	public int getPageNow() { return pageNow; }
	public void setPageNow(int pageNow) { this.pageNow = pageNow; }
	public List<ReplyEntity> getDatas() { return datas; }
	public void setDatas(List<ReplyEntity> datas) { this.datas = datas; }
}
