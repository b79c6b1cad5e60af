/*
 * Holds one headline entry, which is a title, post time, titleimg and url, as four strings with
 * plain accessors. Nothing checks the values, so a null or empty url is kept as given.
 */
package com.garnetor.jinwangx.bean;

public class NewsTop {
	private String title;
	private String posttime;
	private String titleimg;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
