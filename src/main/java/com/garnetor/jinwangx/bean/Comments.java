/*
 * Plain bean for one comment. All six fields are Strings with simple getters and setters, and no
 * checks are made.
 */
package com.garnetor.jinwangx.bean;

public class Comments {
	private String id;
	private String blogId;
	private String userName;
	private String userId;
	private String content;
	/**
	 * CommentsListAdapter shows postTime as the stored text, so any date formatting must already
	 * be in this string.
	 */
	private String postTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
}
