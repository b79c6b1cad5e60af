/*
 * Serializable, so a question can travel as an extra between screens. All fields are stored and
 * returned as given, with no parsing of the time strings. Unset ints read as 0, which for replyid
 * marks the question as not yet answered.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

/**
 * A question asked in a topic, with the owner's answer (replyid 0 = not answered yet).
 */
public class QuestionEntity implements Serializable {

	private int id;
	/**
	 * Ties the question to its topic. Nothing here checks that the id refers to an existing topic.
	 */
	private int topicid;
	private String username;
	private String headimg;
	private String content;
	/**
	 * Kept as text exactly as received, so sorting or comparing by time needs parsing first.
	 */
	private String addtime;
	/**
	 * A separate count from the owner's answer fields, so it can be non-zero while replyid is
	 * still 0.
	 */
	private int replynum;
	/**
	 * Callers should test this value before using replydate or replycontent. When it is 0, those
	 * two fields carry no answer and may be null.
	 */
	private int replyid;
	private String replydate;
	private String replycontent;
	private String topicuser;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getTopicid() { return topicid; }
	public void setTopicid(int topicid) { this.topicid = topicid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getHeadimg() { return headimg; }
	public void setHeadimg(String headimg) { this.headimg = headimg; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getAddtime() { return addtime; }
	public void setAddtime(String addtime) { this.addtime = addtime; }
	public int getReplynum() { return replynum; }
	public void setReplynum(int replynum) { this.replynum = replynum; }
	public int getReplyid() { return replyid; }
	public void setReplyid(int replyid) { this.replyid = replyid; }
	public String getReplydate() { return replydate; }
	public void setReplydate(String replydate) { this.replydate = replydate; }
	public String getReplycontent() { return replycontent; }
	public void setReplycontent(String replycontent) { this.replycontent = replycontent; }
	public String getTopicuser() { return topicuser; }
	public void setTopicuser(String topicuser) { this.topicuser = topicuser; }
}
