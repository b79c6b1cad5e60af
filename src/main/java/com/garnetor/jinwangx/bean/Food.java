/*
 * Serializable value object for one food item, the element type of Order's goodsList. It carries
 * ids, a name, a price, an image URL, counts and several status values. Each value sits behind a
 * getter and setter that store and return it unchanged.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;

public class Food implements Serializable {
	private int foodId;

	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}

	public int getFoodId() {
		return foodId;
	}

	private String foodName;

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getFoodName() {
		return foodName;
	}

	/**
	 * The price is kept as text, so any arithmetic needs parsing by the caller; discount is a
	 * separate double and is never applied to the price here.
	 */
	private String price;

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	private int classId;

	public void setclassId(int classId) {
		this.classId = classId;
	}

	public int getClassId() {
		return classId;
	}

	private String imgUrl;

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	private int buyNum;

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getBuyNum() {
		return buyNum;
	}

	private int isPackage;

	public void setIsPackage(int isPackage) {
		this.isPackage = isPackage;
	}

	public int getIsPackage() {
		return isPackage;
	}

	private String postTime;

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}

	/**
	 * Defaults to false until setIsSellOut is called.
	 */
	private boolean isSellOut;

	public void setIsSellOut(boolean isSellOut) {
		this.isSellOut = isSellOut;
	}

	public boolean getIsSellOut() {
		return isSellOut;
	}

	/**
	 * shopId and unitId are strings while foodId and classId are ints, so comparing them with int
	 * ids elsewhere needs a conversion.
	 */
	private String shopId;

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	private String unitId;

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitId() {
		return unitId;
	}

	private double discount;

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getDiscount() {
		return discount;
	}

	private int payState;

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public int getPayState() {
		return payState;
	}

}
