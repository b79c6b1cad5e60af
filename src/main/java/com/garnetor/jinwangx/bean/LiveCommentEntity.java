/*
 * Bean for one live room comment, filled field by field through setters. LiveCommentAdapter reads
 * username, headimg, content and addtime.
 */
package com.garnetor.jinwangx.bean;

/** A comment in a live room. */
public class LiveCommentEntity {
	private int id;
	private int userid;
	private String username;
	/**
	 * Either a full URL or a path. LiveCommentAdapter checks for "http" to decide whether to
	 * combine it with MyConstants.IMAGE_URL.
	 */
	private String headimg;
	private String content;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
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
