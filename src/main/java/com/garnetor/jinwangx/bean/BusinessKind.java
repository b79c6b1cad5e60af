/*
 * Bean for one shop category with id, image URL and name as strings. Because it is Serializable,
 * it can be put into an Intent or Bundle as an extra.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

/** A business kind (shop category). */
public class BusinessKind implements Serializable {
	private String id;
	private String imgUrl;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
