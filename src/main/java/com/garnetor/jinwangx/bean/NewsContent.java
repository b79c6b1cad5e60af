/*
 * Holds one article's full detail, which is its id, title, author, post time and body, as five
 * strings with matching getters and setters and no logic. Any field that is never set stays null.
 */
package com.garnetor.jinwangx.bean;

public class NewsContent {
	private String id;
	private String title;
	private String author;
	private String postTime;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
