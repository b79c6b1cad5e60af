/*
 * Callback with no arguments, so implementers receive no detail about the touch.
 */
package com.garnetor.jinwangx.bean;

public interface OnImageTouchedListener {
	void onImageTouched();
}
