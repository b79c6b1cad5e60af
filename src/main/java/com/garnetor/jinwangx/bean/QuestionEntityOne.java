/*
 * Pairs one page of QuestionEntity items with pageNow, its page number. Both values are returned
 * exactly as they were set.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

/**
 * One page of questions.
 */
public class QuestionEntityOne {

	private int pageNow;
	private List<QuestionEntity> datas;

	public int getPageNow() { return pageNow; }
	public void setPageNow(int pageNow) { this.pageNow = pageNow; }
	public List<QuestionEntity> getDatas() { return datas; }
	public void setDatas(List<QuestionEntity> datas) { this.datas = datas; }
}
