/*
 * Extends BlogEntity with four more fields and makes the result Serializable; the inherited state
 * belongs to BlogEntity and is not touched here.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

public class BolgCommentsEntity extends BlogEntity implements Serializable {

	private int infoid;

	private int commenttype;

	private int islock;

	/**
	 * Stored exactly as given; the text is not parsed or validated.
	 */
	private String postip;

	public int getInfoid() {
		return infoid;
	}

	public void setInfoid(int infoid) {
		this.infoid = infoid;
	}

	public int getCommenttype() {
		return commenttype;
	}

	public void setCommenttype(int commenttype) {
		this.commenttype = commenttype;
	}

	public int getIslock() {
		return islock;
	}

	public void setIslock(int islock) {
		this.islock = islock;
	}

	public String getPostip() {
		return postip;
	}

	public void setPostip(String postip) {
		this.postip = postip;
	}

}
