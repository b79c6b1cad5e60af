/*
 * Holds one reply together with a copy of the question it answers, so a list row can show both
 * without another lookup. Unlike ProvlemEntity and QuestionEntity it is not Serializable, so it
 * cannot be put into an Intent as a Serializable extra.
 */
package com.garnetor.jinwangx.bean;

/**
 * A reply to a question; istopic 1 = written by the topic's owner, touserid > 0 = addressed to touser.
 */
public class ReplyEntity {

	private int id;
	private int userid;
	/**
	 * An int flag that defaults to 0, so a reply built without it reads as not written by the
	 * topic's owner.
	 */
	private int istopic;
	private String headimg;
	private String topicuser;
	private String replyuser;
	/**
	 * Callers should check that this is greater than 0 before showing touser. At the default of 0
	 * the reply is addressed to no one, and touser may be null.
	 */
	private int touserid;
	private String touser;
	private String addtime;
	private String content;
	/**
	 * questionid and questioncontent carry the parent question alongside the reply. Nothing keeps
	 * them in step with the QuestionEntity they came from.
	 */
	private int questionid;
	private String questioncontent;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUserid() { return userid; }
	public void setUserid(int userid) { this.userid = userid; }
	public int getIstopic() { return istopic; }
	public void setIstopic(int istopic) { this.istopic = istopic; }
	public String getHeadimg() { return headimg; }
	public void setHeadimg(String headimg) { this.headimg = headimg; }
	public String getTopicuser() { return topicuser; }
	public void setTopicuser(String topicuser) { this.topicuser = topicuser; }
	public String getReplyuser() { return replyuser; }
	public void setReplyuser(String replyuser) { this.replyuser = replyuser; }
	public int getTouserid() { return touserid; }
	public void setTouserid(int touserid) { this.touserid = touserid; }
	public String getTouser() { return touser; }
	public void setTouser(String touser) { this.touser = touser; }
	public String getAddtime() { return addtime; }
	public void setAddtime(String addtime) { this.addtime = addtime; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getQuestionid() { return questionid; }
	public void setQuestionid(int questionid) { this.questionid = questionid; }
	public String getQuestioncontent() { return questioncontent; }
	public void setQuestioncontent(String questioncontent) { this.questioncontent = questioncontent; }
}
