/*
 * Plain bean pairing a blog id with a user photo string, both set and read unchanged.
 */
package com.garnetor.jinwangx.bean;

public class BlogContent {
	private String userPhoto;
	private String blogId;

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
}
