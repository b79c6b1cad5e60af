/*
 * Bean with getters and setters for the fields FollowAdapter shows, plus the integer topicid.
 */
package com.garnetor.jinwangx.bean;

/**
 * A topic the user follows.
 */
public class FollowEntity {

	private int topicid;
	private String topicuser;
	private String title;
	private String bgimg;
	/**
	 * May be a full URL or a bare path. FollowAdapter uses it as it is if it contains "http", and
	 * otherwise combines it with MyConstants.IMAGE_URL.
	 */
	private String headimg;
	/**
	 * This is an int, so FollowAdapter converts it with String.valueOf before display.
	 */
	private int follownum;

	public int getTopicid() { return topicid; }
	public void setTopicid(int topicid) { this.topicid = topicid; }
	public String getTopicuser() { return topicuser; }
	public void setTopicuser(String topicuser) { this.topicuser = topicuser; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBgimg() { return bgimg; }
	public void setBgimg(String bgimg) { this.bgimg = bgimg; }
	public String getHeadimg() { return headimg; }
	public void setHeadimg(String headimg) { this.headimg = headimg; }
	public int getFollownum() { return follownum; }
	public void setFollownum(int follownum) { this.follownum = follownum; }
}
