/*
 * Serializable, so a whole topic can be passed between screens as an extra. Each field maps
 * one-to-one to a getter and setter with no checks, and unset int fields read as 0.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

/**
 * A topic ("问吧"): its owner, title, content, pictures, follow count and state; isfollow 1 = the user follows it, status 0 pending, 1 approved, 2 rejected (reason).
 */
public class ProvlemEntity implements Serializable {

	private int id;
	/**
	 * userid is numeric, while topicuser is a separate string. Nothing here keeps the two in step,
	 * so they can disagree if they are set from different sources.
	 */
	private int userid;
	private String topicuser;
	private String title;
	private String content;
	private String bgimg;
	private String headimg;
	/**
	 * A plain count taken as given. Nothing here updates it when isfollow changes, so callers must
	 * adjust both values together.
	 */
	private int follownum;
	/**
	 * An int flag left at 0 by default, so an object built without it reads as not followed.
	 */
	private int isfollow;
	/**
	 * Defaults to 0, the pending state, when the value is never set.
	 */
	private int status;
	/**
	 * Only meaningful when status is 2. For other states it is usually null.
	 */
	private String reason;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUserid() { return userid; }
	public void setUserid(int userid) { this.userid = userid; }
	public String getTopicuser() { return topicuser; }
	public void setTopicuser(String topicuser) { this.topicuser = topicuser; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getBgimg() { return bgimg; }
	public void setBgimg(String bgimg) { this.bgimg = bgimg; }
	public String getHeadimg() { return headimg; }
	public void setHeadimg(String headimg) { this.headimg = headimg; }
	public int getFollownum() { return follownum; }
	public void setFollownum(int follownum) { this.follownum = follownum; }
	public int getIsfollow() { return isfollow; }
	public void setIsfollow(int isfollow) { this.isfollow = isfollow; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
}
