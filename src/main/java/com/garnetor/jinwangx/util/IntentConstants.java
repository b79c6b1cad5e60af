/*
 * Intent extra keys shared by senders and receivers, so both sides use the same names for the
 * image list, bucket name, current image position and the number of images that can still be
 * added.
 */
package com.garnetor.jinwangx.util;

public class IntentConstants {
	
	/**
	 * list<String> 类型
	 */
	public static final String EXTRA_IMAGE_LIST = "image_list";

	/**
	 *  bucket 的名称
	*/
	public static final String EXTRA_BUCKET_NAME = "buck_name";

	/**
	 *  当前图片所放的位置
	*/
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";

	/**
	 *  当前app中可以添加图片的数量
	*/
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";

}
