/*
 * Named group of ImageItem objects; count is set independently of imageList.
 */
package com.garnetor.jinwangx.bean;

import java.util.List;

public class ImageBucket {
	public String bucketName;
	public int count = 0;
	public boolean selected = false;
	public List<ImageItem> imageList;
}
