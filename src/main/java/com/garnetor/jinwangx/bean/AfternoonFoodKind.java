/*
 * Mutable holder for one entry keyed by id, faterId, classId and shopId, with a className, a count
 * num and a selection flag. Every field is read and written through a plain getter and setter with
 * no checks, so ints start at 0 and className at null, and nothing here ties the fields to one
 * another.
 */
package com.garnetor.jinwangx.bean;

public class AfternoonFoodKind {

	private int id;

	private int faterId;

	private int isUpDate;

	public void setFaterId(int faterId) {
		this.faterId = faterId;
	}

	public int getFaterId() {
		return faterId;
	}

	public void setIsUpDate(int isUpDate) {
		this.isUpDate = isUpDate;
	}

	public int getIsUpDate() {
		return isUpDate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	private String className;

	public void setClassName(String className) {

		this.className = className;
	}

	public String getClassName() {

		return className;
	}

	private int shopId;

	public void setShopId(int shopId) {

		this.shopId = shopId;
	}

	public int getShopId() {

		return shopId;
	}

	private int classId;

	public void setClassId(int classId) {

		this.classId = classId;
	}

	public int getClassId() {

		return classId;
	}

	/**
	 * Defaults to false, and only setIsSelect changes it.
	 */
	private boolean isSelect;

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	private int num;

	public void setNum(int num) {
		this.num = num;
	}

	public int getNum() {

		return num;
	}
}
