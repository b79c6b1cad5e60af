/*
 * Sends blocking HTTP GET and form POST requests and returns the response body as one string, or
 * null when the status is not 200. Each call builds a new DefaultHttpClient with 20-second connect
 * and read timeouts. loginFunctionPost stores the server's ASP.NET session cookie in Common.USER.
 * functionGet and functionPost send that cookie back in a Cookie header, so the login call has to
 * succeed first. Non-200 statuses are posted to handlerMessage, which toasts the code.
 */
package com.garnetor.jinwangx.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.UIUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 客户端向服务端发送请求的类   涉及内容：Get请求，Post请求，Cookie请求
 */
public class HttpClientToServer {

	public DefaultHttpClient getHttpClient() {
		// A fresh client per call shares no cookie store or connection between requests; session
		// state travels only through Common.USER.
		BasicHttpParams httpParams = new BasicHttpParams();
		// 请求超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		return new DefaultHttpClient(httpParams);
	}

	public String functionGet(String completeUrl, Context context) throws Exception {
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = getHttpClient();
		HttpGet getMethod = new HttpGet(completeUrl);
		getMethod.setHeader("Cookie", Common.USER.getCookie());
		HttpResponse httpResponse = client.execute(getMethod);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			// Lines are joined without separators, so a two-line body "a" and "b" comes back as
			// "ab"; the reader uses the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			for (String s = br.readLine(); s != null; s = br.readLine()) {
				builder.append(s);
			}
			br.close();
			return builder.toString();
		} else {
			// what carries the HTTP status and arg1 the 101 tag that the handler switches on; obj
			// is the context the toast needs.
			Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
		}
		return null;
	}

	public String functionPost(String completeUrl, List<NameValuePair> parameters, Context context) throws ClientProtocolException, IOException {

		DefaultHttpClient client = getHttpClient();
		HttpPost httpPost = new HttpPost(completeUrl);
		// A null parameter list posts with no body; otherwise the pairs are URL-encoded as UTF-8.
		if (parameters != null) {
			HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			// 设置POST请求参数
			httpPost.setEntity(entity);
		}
		// 设置Cookie 
		httpPost.setHeader("Cookie", Common.USER.getCookie());
		HttpResponse httpResponse = client.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity responseEntity = httpResponse.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseEntity.getContent()));
			String s = "";
			for (String rs = reader.readLine(); rs != null; rs = reader.readLine()) {
				s += rs;
			}
			reader.close();
			return s;
		} else {
			Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
		}
		return null;
	}

	public String loginFunctionPost(String completeUrl, List<NameValuePair> parameters, Context context) throws ClientProtocolException, IOException {

		DefaultHttpClient client = getHttpClient();
		HttpPost httpPost = new HttpPost(completeUrl);
		// No Cookie header is set, because this request is the one that obtains the session
		// cookie.
		HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
		// 设置POST请求参数
		httpPost.setEntity(entity);
		HttpResponse httpResponse = client.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			// Cookies are read from the client's store after the 200 check and before the body is
			// consumed.
			HttpEntity responseEntity = httpResponse.getEntity();
			// 获取cookie集合
			getCookie(client.getCookieStore().getCookies(), true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseEntity.getContent()));
			String s = "";
			for (String rs = reader.readLine(); rs != null; rs = reader.readLine()) {
				s += rs;
			}
			reader.close();
			return s;
		} else {
			Message m = handlerMessage.obtainMessage(statusCode, 101, 1, context);
			handlerMessage.sendMessage(m);
		}
		return null;
	}

	/**
	 * 登录时从Cookie集合中保存ASP.NET会话ID
	 */
	private void getCookie(List<Cookie> cookies, boolean isLogin) {
		// Does nothing unless logging in; if there are several ASP.NET_SessionId cookies the last
		// one wins, stored as name=value, e.g. "ASP.NET_SessionId=abc".
		if (cookies.isEmpty() || !isLogin)
			return;
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookname = cookie.getName().trim();
			String cookvalue = cookie.getValue().trim();
			if (cookname.equals("ASP.NET_SessionId")) {
				Common.USER.setCookie(cookname + "=" + cookvalue);
			}
		}
	}

	/**
	 * 服务端返回的异常状态码处理
	 * 
	 */
	public Handler handlerMessage = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler constructor binds to the looper of the thread that created
			// this object, so toasts run there; messages whose arg1 is not 101 are ignored.
			switch (msg.arg1) {
			case 101:
				UIUtil.toastShow((Context) msg.obj, "服务器处理请求时发生错误，请与我们联系。错误码：" + msg.what);
				break;
			default:
				break;
			}
			/* 在这里可以进行UI操作 */
		}
	};
}
