/*
 * Sends GET and POST calls through one shared AsyncHttpClient created when the class loads, so
 * every caller uses the same client and its settings. Each call returns at once, and results
 * arrive through the supplied response handler.
 */
package com.garnetor.jinwangx.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

	private static AsyncHttpClient client;
	static {
		client = HttpUtil.getAsyncHttpClient();
	}

	public static RequestParams getRequestParams() {
		return new RequestParams();
	}
	/**
	 * Returns a new client on every call; the helpers below use only the instance made by the
	 * static initializer.
	 */
	public static AsyncHttpClient getAsyncHttpClient(){
		return new AsyncHttpClient();
	}
	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
	   client.post(url, responseHandler);
	}
	
	public static void post(String url, RequestParams params,  AsyncHttpResponseHandler responseHandler) {
	    client.post(url, params, responseHandler);
	}

	public static void get(String url, RequestParams params,  AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
	public static void get(String url,  AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}
}
