/*
 * Serializable record of one order: customer and contact fields, shop and table ids, times,
 * prices, order and payment status, and the list of Food items. Each field has a getter and setter
 * that store and return the value without checks. A new Order therefore has null strings, a null
 * goodsList and zero ints until they are set. Whether goodsList serializes depends on Food, which
 * is Serializable, and on the list implementation the caller supplies.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private String id;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	private String enterUserId;

	public void setEnterUserId(String enterUserId) {
		this.enterUserId = enterUserId;
	}

	public String getEnterUserId() {
		return enterUserId;
	}

	/**
	 * The customer name, mobile and address are stored as given and are not validated here.
	 */
	private String custmerName;

	public void setCustmerName(String custmerName) {
		this.custmerName = custmerName;
	}

	public String getCustmerName() {
		return custmerName;
	}

	private String mobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	private String address;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * orderTime, postTime and modifyTime are strings with no enforced format, and none of them
	 * changes when other setters run.
	 */
	private String orderTime;

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	private String postTime;

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}

	private String state;

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	private String tableId;

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableId() {
		return tableId;
	}

	/**
	 * orderPrice and totalPrice are separate strings. Neither is computed from goodsList or from
	 * each Food's price, so callers must keep them consistent.
	 */
	private String orderPrice;

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	private String comment;

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	private String orderType;

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderType() {
		return orderType;
	}

	/**
	 * foodListIds is a single string kept apart from goodsList; no code here builds one from the
	 * other or fixes a separator.
	 */
	private String foodListIds;

	public void setFoodListIds(String foodListIds) {
		this.foodListIds = foodListIds;
	}

	public String getFoodListIds() {
		return foodListIds;
	}

	private String totalPrice;

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	private String modifyTime;

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	private String orderNum;

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderNum() {
		return orderNum;
	}

	private String peopleNum;

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	private String shopId;

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	private String orderUserId;

	public void setOrderUserId(String orderUserId) {
		this.orderUserId = orderUserId;
	}

	public String getOrderUserId() {
		return orderUserId;
	}

	/**
	 * The setter keeps the caller's list, not a copy, so later edits to that list change this
	 * order's goods.
	 */
	private List<Food> goodsList;

	public void setGoodsList(List<Food> goodsList) {
		this.goodsList = goodsList;
	}

	public List<Food> getGoodsList() {
		return goodsList;
	}

	private String shopName;

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopName() {
		return shopName;
	}

	/**
	 * isFrom, payState, wl and payMethod hold plain int codes with no range checks, and they
	 * default to 0 until set.
	 */
	private int isFrom;

	public void setIsFrom(int isFrom) {
		this.isFrom = isFrom;
	}

	public int getIsFrom() {
		return isFrom;
	}

	private int payState;

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public int getPayState() {
		return payState;
	}

	private int wl;

	public void setWl(int wl) {
		this.wl = wl;
	}

	public int getWl() {
		return wl;
	}

	private int payMethod;

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public int getPayMethod() {
		return payMethod;
	}

	/**
	 * Stored as given and, like the other string fields, may be null.
	 */
	private String tradeNO;

	public void setTradeNO(String tradeNO) {
		this.tradeNO = tradeNO;
	}

	public String getTradeNO() {
		return tradeNO;
	}
}
