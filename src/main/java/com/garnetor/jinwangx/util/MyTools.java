/*
 * App-wide helpers for building request URLs, checking and ending the login session, and building
 * intents and photo file names. Login state lives in SharedPreferences through SPUtils. logout
 * also resets the in-memory Common user and flags, so later code sees a logged-out app.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.garnetor.jinwangx.common.Common;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

public class MyTools {
	private static Handler handler;

	// 服务器地址加接口路径
	public static String getRequestURL(String path) {
		// Plain concatenation, with no separator added between MyConstants.DOMAIN and path.
		return MyConstants.DOMAIN + path;
	}

	public static String getAppendString(String host, String path) {
		return getStringBuffer().append(host).append(path).toString();
	}

	public static StringBuffer getStringBuffer() {
		return new StringBuffer();
	}

	// 登录页保存了用户(loginUser)即为已登录
	public static boolean isLogin(Context context) {
		// A missing key defaults to "", so it counts as logged out, as does a blank or
		// whitespace-only stored value.
		return StringUtils.isNotBlank(SPUtils.get(context).getString(MyConstants.LOGIN_USER, ""));
	}

	// 退出登录：清除保存的用户、登录方式、自动登录的账号密码和 Common.USER，并清空缓存目录
	public static void logout(Context context, File cacheDir) {
		// The stored login keys are removed first and the saved auto-login credentials are
		// blanked, so isLogin returns false right after this call.
		SPUtils.remove(context, MyConstants.LOGIN_USER);
		SPUtils.remove(context, MyConstants.LOGIN_UM);
		Common.saveUser(context, "", "");
		Common.USER = new Common.User();
		Common.IS_LOGGED_IN = false;
		// Only the contents of cacheDir are removed, and a failed delete there is ignored.
		FileUtil.delAllFile(cacheDir.getPath());
		MyApplication.isEsc = true;
	}

	public static Intent getIntent(Context context, Class<?> cls) {
		return new Intent(context, cls);
	}

	// 裁剪图片，结果(Bitmap)在返回 Intent 的 "data" 中
	public static Intent getImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 with a 200 by 200 output gives a square result 200 pixels wide.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	public static String getPhotoName(String dir, String name) {
		// For example, dir "/a" and name "42" give "/a/IMG_42.jpg" where the separator is /.
		return dir + File.separator + "IMG_" + name + ".jpg";
	}

	public static void setHandler(Handler handler) {
		MyTools.handler = handler;
	}
}
