package com.garnetor.jinwangx.bean;

/** A tip-off: the fields of a news item plus its author's avatar and its counts. */
public class BlogEntity extends NewsEntity {
	private String headimg;
	private int click;
	private int attnumber;

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getAttnumber() {
		return attnumber;
	}

	public void setAttnumber(int attnumber) {
		this.attnumber = attnumber;
	}
}
