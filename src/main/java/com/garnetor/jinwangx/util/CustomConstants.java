/*
 * Holds an app name, a preferences key for temporary images and a nine-image limit.
 */
package com.garnetor.jinwangx.util;

public class CustomConstants {
	
	public static final String APPLICATION_NAME = "myApp";
	
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";
	
	/**
	 * 图片的最大张数
	 * */
	public static final int MAX_IMAGE_SIZE = 9;
	
}
