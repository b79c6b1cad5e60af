/*
 * Sends GET and POST requests through HttpClientToServer and returns the response text, or null
 * when the call throws. Each catch block turns the exception type into an arg1 code, and the
 * shared static Handler shows a matching toast for that code. For unclassified exceptions, the
 * handler also collects device info and saves a crash file. The fields sMessage and message are
 * static, so every instance and calling thread shares them.
 */
package com.garnetor.jinwangx.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnetor.jinwangx.service.HttpClientToServer;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.UIUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ReqBakColation {
	/**
	 * GET requests and login POST requests put this prefix before relative actions; other POST
	 * requests use the action unchanged.
	 */
	public static final String BASE_URL = "http://news.example/";

	/**
	 * Only the generic catch blocks set this; cases 101 and 109 show whatever value was stored
	 * last.
	 */
	private static String sMessage = null;
	private static Message message = null;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that first
	 * loads this class, and toasts run there.
	 */
	public static Handler handlerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each sender calls obtainMessage(1, code, 1, obj), so the code travels in arg1; obj
			// is a Context for every case except 100.
			switch (msg.arg1) {
			case 100:
				@SuppressWarnings("unchecked")
				Map<String, Object> msgDatas = (Map<String, Object>) msg.obj;
				// These keys must match the keys the catch blocks put into msgData.
				Exception e = (Exception) msgDatas.get("e");
				Context context = (Context) msgDatas.get("context");
				// 收集设备信息
				Common.collectDeviceInfo(context);
				// 保存错误报告文件
				Common.saveCrashInfo2File(e);
				// If the exception has no message, this shows the text "null".
				UIUtil.toastShow(context, "未知错误:" + e.getMessage());
				break;
			case 101:
				UIUtil.toastShow((Context) msg.obj, sMessage);
				break;
			case 102:
				UIUtil.toastShow((Context) msg.obj, "处理请求时发生错误，请联系我们！");
				break;
			case 103:
				UIUtil.toastShow((Context) msg.obj, "处理请求时发生错误，请联系我们！");
				break;
			case 104:
				UIUtil.toastShow((Context) msg.obj, "服务器返回的数据解析错误");
				break;
			case 105:
				UIUtil.toastShow((Context) msg.obj, "网络异常");
				break;
			case 106:
				UIUtil.toastShow((Context) msg.obj, "请检查网络连接是否正常");
				break;
			case 107:
				UIUtil.toastShow((Context) msg.obj, "错误的响应状态，请与我们联系");
				break;
			case 108:
				UIUtil.toastShow((Context) msg.obj, "连接不上服务器，请稍后再试");
				break;
			case 109:
				UIUtil.toastShow((Context) msg.obj, sMessage);
				break;

			default:
				break;
			}
		};
	};

	private HttpClientToServer httpClientToServer = new HttpClientToServer();

	/**
	 * 通过Get方式请求数据
	 * 
	 * @param action
	 *            请求方法Action地址
	 */
	public String readContentFromGet(String action, Context context) {
		String result = null;
		try {
			// Full URLs pass through unchanged; an action such as "news/list" becomes BASE_URL +
			// "news/list".
			if (StringUtil.contains(action, "http://")) {
				result = httpClientToServer.functionGet(action, context);
			} else {
				result = httpClientToServer.functionGet(BASE_URL + action,
						context);
			}
		} catch (JSONException e) {
			message = handlerMessage.obtainMessage(1, 104, 1, context);
			handlerMessage.sendMessage(message);
		} catch (ClientProtocolException e) {
			message = handlerMessage.obtainMessage(1, 105, 1, context);
			handlerMessage.sendMessage(message);
		} catch (UnknownHostException e) {
			message = handlerMessage.obtainMessage(1, 108, 1, context);
			handlerMessage.sendMessage(message);
		} catch (IOException e) {
			message = handlerMessage.obtainMessage(1, 106, 1, context);
			handlerMessage.sendMessage(message);
		} catch (Exception e) {
			sMessage = e.getMessage();
			Map<String, Object> msgData = new HashMap<String, Object>();
			msgData.put("e", e);
			msgData.put("context", context);
			message = handlerMessage.obtainMessage(1, 100, 1, msgData);
			handlerMessage.sendMessage(message);
		}
		// Stays null after any failure, so callers must check it before parsing.
		return result;
	}

	/**
	 * 通过POST方式请求数据
	 * 
	 * @param action
	 *            请求方法Action地址
	 * @param params
	 *            请求服务器端函数参数
	 */
	public String readContentFromPost(String action,
			List<NameValuePair> params, Context context) {
		String result = null;
		try {
			// Inside the try, so a null action throws NullPointerException here and is reported as
			// code 100.
			if (isLoginAction(action)) {
				result = httpClientToServer.loginFunctionPost(BASE_URL
						+ action, params, context);
			} else {
				result = httpClientToServer.functionPost(action, params,
						context);
			}
		} catch (ClientProtocolException e) {
			message = handlerMessage.obtainMessage(1, 105, 1, context);
			handlerMessage.sendMessage(message);
		} catch (UnknownHostException e) {
			message = handlerMessage.obtainMessage(1, 108, 1, context);
			handlerMessage.sendMessage(message);
		} catch (IOException e) {
			message = handlerMessage.obtainMessage(1, 106, 1, context);
			handlerMessage.sendMessage(message);
		} catch (Exception e) {
			sMessage = e.getMessage();
			// the handler expects a map holding the exception and the context
			Map<String, Object> msgData = new HashMap<String, Object>();
			msgData.put("e", e);
			msgData.put("context", context);
			message = handlerMessage.obtainMessage(1, 100, 1, msgData);
			handlerMessage.sendMessage(message);
		}
		return result;
	}

	private boolean isLoginAction(String action) {
		// Case-sensitive substring test: "userLogin" matches, "login" does not.
		if (-1 == action.indexOf("Login")) {
			return false;
		}
		return true;
	}
}
