/*
 * Only page completion is changed: the default WebViewClient handling runs first, and then a
 * script is run inside the loaded page.
 */
package com.garnetor.jinwangx.bean;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完后给每张图片加上点击事件，交给 imagelistener(jsInterface) 打开大图
 */
public class MyWebViewClient extends WebViewClient {
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The script sets handlers only on images that exist when it runs, so images added to the
		// page later get none. Clicks depend on an object being registered on the WebView under
		// the name imagelistener.
		view.loadUrl("javascript:(function(){var objs=document.getElementsByTagName('img');"
				+ "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){window.imagelistener.openImage(this.src);}}})()");
	}
}
