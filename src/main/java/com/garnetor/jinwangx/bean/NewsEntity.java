/*
 * Serializable article record, so an instance can be put into an Intent or a Bundle as a
 * Serializable extra. The id is an int and the coordinates are doubles, unlike News, which keeps
 * them as text. Unset numbers read as 0 or 0.0, never null.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

public class NewsEntity implements Serializable {
	private int id;
	private String title;
	private String content;
	private String titleimg;
	private String username;
	private String posttime;
	/**
	 * Both coordinates default to 0.0, so a record whose position was never set cannot be told
	 * apart from a real point at latitude 0, longitude 0.
	 */
	private double longitude;
	private double latitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
