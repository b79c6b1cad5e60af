/*
 * Bean for a help centre article. Title, content and postTime are strings that HelpListAdapter
 * shows unchanged, and id can be set but has no getter.
 */
package com.garnetor.jinwangx.bean;

/** A help centre article. */
public class Helper {
	private int id;
	private String title;
	private String content;
	private String postTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}
}
