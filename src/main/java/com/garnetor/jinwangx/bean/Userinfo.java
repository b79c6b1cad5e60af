/*
 * Serializable user record whose field names double as keys. Common.User reads the keys id,
 * username and sn straight out of the saved JSON. Renaming these fields therefore changes what
 * Common returns for the user's id, name and rePassword.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

/**
 * 登录用户，即 SPUtils 中 "loginUser" 保存的 JSON
 */
public class Userinfo implements Serializable {
	/**
	 * Defaults to 0 when the value is never set.
	 */
	private int id;
	// 会话令牌
	private String sn;
	private String username;
	private String headimg;
	// 0 男，1 女
	private int sex;
	// 1 为记者(可直播)
	private int isrep;
	private int istopic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIsrep() {
		return isrep;
	}

	public void setIsrep(int isrep) {
		this.isrep = isrep;
	}

	public int getIstopic() {
		return istopic;
	}

	public void setIstopic(int istopic) {
		this.istopic = istopic;
	}
}
