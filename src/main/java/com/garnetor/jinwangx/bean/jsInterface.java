/*
 * Bridges page JavaScript to the app: openImage starts ShowWebImageActivity and passes the clicked
 * image's address under the extra key "image".
 */
package com.garnetor.jinwangx.bean;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.garnetor.jinwangx.activity.ShowWebImageActivity;

/**
 * 网页中的 JS 对象 imagelistener：点击图片时全屏显示
 */
public class jsInterface {
	private Context context;

	public jsInterface(Context context) {
		this.context = context;
	}

	/**
	 * The annotation is what lets page script call this method. WebView runs such calls on a
	 * background thread, not on the UI thread.
	 */
	@JavascriptInterface
	public void openImage(String img) {
		Intent intent = new Intent(context, ShowWebImageActivity.class);
		intent.putExtra("image", img);
		context.startActivity(intent);
	}
}
