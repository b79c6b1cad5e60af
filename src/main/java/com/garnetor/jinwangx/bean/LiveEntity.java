/*
 * Bean for one live room. It is Serializable, so a whole room can be passed in an Intent or Bundle
 * extra.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

/** A live room; status 0 upcoming, 1 live, 2 ended. */
public class LiveEntity implements Serializable {
	private int id;
	private int userid;
	private String title;
	private String desc;
	/**
	 * A path, not a URL. LiveitemAdapter combines it with MyConstants.IMAGE_URL to load the cover.
	 */
	private String livebg;
	/**
	 * Used directly as an index into LiveitemAdapter.STATUS, so only 0, 1 and 2 have a label.
	 */
	private int status;
	private String username;
	private String headimg;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLivebg() {
		return livebg;
	}

	public void setLivebg(String livebg) {
		this.livebg = livebg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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
}
