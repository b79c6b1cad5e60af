/*
 * Carries one article row: the author's id, picture and name, the article id, post time, click
 * count, comment count, picture URL, title, content and a position. Most values are strings,
 * including the click count and both coordinates; only the comment count is an int. Only some
 * fields have getters, so userId, userPic, userName and click can be stored but not read back
 * through this class.
 */
package com.garnetor.jinwangx.bean;

/** A life or shop article in a list; longitude and latitude as text, "" or "0" when it has no place. */
public class News {
	private String userId;
	private String userPic;
	private String userName;
	private String newsId;
	private String postTime;
	/**
	 * The click count is text, so it must be parsed before any arithmetic.
	 */
	private String click;
	/**
	 * Stays 0 when never set, so a missing count looks the same as zero comments.
	 */
	private int comments;
	private String picUrl;
	private String title;
	private String content;
	/**
	 * Because the coordinates are text, callers must parse them and treat both "" and "0" as
	 * having no place before doing any distance math.
	 */
	private String longitude;
	private String latitude;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getComments() {
		return comments;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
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

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
