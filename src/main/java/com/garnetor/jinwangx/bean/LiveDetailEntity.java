package com.garnetor.jinwangx.bean;

/** A feed entry of a live room; contenttype is MyConstants.SEND_TEXT, SEND_PHOTO or SEND_VIDEO, content the text or the media path. */
public class LiveDetailEntity {
	private int id;
	private int contenttype;
	private String content;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
