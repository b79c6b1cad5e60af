/*
 * Holds two image location strings, imgUrl and localUrl, plus a checked flag that defaults to
 * false; neither string is derived from the other.
 */
package com.garnetor.jinwangx.bean;

public class Painting {

	private String imgUrl;
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	
	private String localUrl;

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}
	
	private boolean isChecked;

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean getIsChecked() {
		return isChecked;
	}
}
