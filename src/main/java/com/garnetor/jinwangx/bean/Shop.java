/*
 * Serializable, so a whole shop can be handed to another screen as an Intent extra. It holds
 * identity, contact, description, listing state and position. Most values are strings; isLock is
 * an int, isRec is a boolean and the coordinates are doubles. Only some fields can be read back:
 * classId, postTime, postIP, isLock, userID and isRec have setters but no getters in this class.
 * Getters return stored values unchanged, so null stays null for any string that was never set.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

/** A shop as the shop lists carry it; longitude and latitude in degrees. */
public class Shop implements Serializable {
	/**
	 * Text, not a number, so comparing ids needs equals rather than ==.
	 */
	private String shopId;
	private String shopName;
	private String mobile;
	private String tel;
	private String address;
	private String classId;
	private String content;
	private String postTime;
	private String postIP;
	/**
	 * An int here, while ShopComment keeps its own isLock as a boolean, so the two cannot be
	 * copied across directly.
	 */
	private int isLock;
	private String userID;
	/**
	 * The click count is text, so it must be parsed before any arithmetic.
	 */
	private String click;
	private String picUrl;
	private boolean isRec;
	private String QQ;
	private String businessHours;
	private String discount;
	private String style;
	private String usuallyPay;
	/**
	 * In degrees, the form Common.calDistance expects, since that method converts to radians
	 * itself. Both values default to 0.0, so a shop whose position was never set is measured from
	 * the point 0,0 and gets a large distance rather than an error.
	 */
	private double longitude;
	private double latitude;

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel() {
		return tel;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setPostIP(String postIP) {
		this.postIP = postIP;
	}

	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getClick() {
		return click;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setIsRec(boolean isRec) {
		this.isRec = isRec;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public String getQQ() {
		return QQ;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	public void setUsuallyPay(String usuallyPay) {
		this.usuallyPay = usuallyPay;
	}

	public String getUsuallyPay() {
		return usuallyPay;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
