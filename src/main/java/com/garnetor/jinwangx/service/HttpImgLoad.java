/*
 * Opens an HTTP connection to an image URL and returns its response body stream, which the caller
 * must read and close.
 */
package com.garnetor.jinwangx.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImgLoad {
	// 取网络图片的输入流
	public static InputStream getStreamFromURL(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect step is limited, to five seconds.
		conn.setConnectTimeout(5000);
		return conn.getInputStream();
	}
}
