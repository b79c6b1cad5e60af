/*
 * NewsEntity with one more field, the integer infoid.
 */
package com.garnetor.jinwangx.bean;

public class CommentsEntity extends NewsEntity {
	private int infoid;

	public int getInfoid() {
		return infoid;
	}

	public void setInfoid(int infoid) {
		this.infoid = infoid;
	}
}
