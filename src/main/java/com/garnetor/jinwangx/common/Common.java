/*
 * Static, process-wide helpers shared by many screens. They cover the current user and login
 * flags, the private "userInfo" preferences file, version lookups, image display through Universal
 * Image Loader, distance math and crash reports. Common.User falls back to the JSON that SPUtils
 * keeps under MyConstants.LOGIN_USER whenever its own id, user name or rePassword is null, so
 * values set directly on it take precedence over the saved login. Crash reporting needs two calls
 * in order: collectDeviceInfo fills the shared infos map, then saveCrashInfo2File writes that map
 * followed by the stack trace. If only the second call is made, the file holds just the trace.
 */
package com.garnetor.jinwangx.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局的用户、偏好设置和界面小工具
 */
public class Common {
	// 当前用户(旧接口登录时填写；未填写的 id、密码令牌、用户名取登录页保存的 loginUser)
	public static User USER = new User();
	// 是否已登录；启动时按保存的 loginUser 取值，登录时由 SPUtils.put 置为 true，退出时清除
	public static boolean IS_LOGGED_IN = MyTools.isLogin(MyApplication.getApp());
	public static boolean IS_BIND = false;
	/**
	 * Filled by collectDeviceInfo and read by saveCrashInfo2File. Because it is a HashMap, the key
	 * order in a report is not fixed, and collecting again overwrites existing keys instead of
	 * adding new ones.
	 */
	private static Map<String, String> infos = new HashMap<String, String>();

	public static class User {
		/**
		 * cookie starts as "" rather than null, so getCookie returns null only after
		 * setCookie(null).
		 */
		private String id, userName, password, rePassword, email, phone, gender, photoUrl, cookie = "",
				thirdPartyLogin_Uid;
		// 登录方式：0 QQ、1 微博、2 微信，-1 账号密码
		private int loginFrom = -1;

		/**
		 * Each fallback call reads and parses the saved JSON again, with no caching, so a newer
		 * login is seen at once. With nothing saved the result is "". If the JSON lacks the key,
		 * fastjson's getString returns null.
		 */
		public String getId() { return id != null ? id : login("id"); }
		public void setId(String id) { this.id = id; }
		public String getUserName() { return userName != null ? userName : login("username"); }
		public void setUserName(String userName) { this.userName = userName; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
		/**
		 * The fallback here is the saved sn field, which Userinfo marks as the session token, not
		 * a second password.
		 */
		public String getRePassword() { return rePassword != null ? rePassword : login("sn"); }
		public void setRePassword(String rePassword) { this.rePassword = rePassword; }
		public String getEmail() { return email; }
		public void setEmail(String email) { this.email = email; }
		public String getPhone() { return phone; }
		public void setPhone(String phone) { this.phone = phone; }
		public String getGender() { return gender; }
		public void setGender(String gender) { this.gender = gender; }
		public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
		public String getCookie() { return cookie; }
		public void setCookie(String cookie) { this.cookie = cookie; }
		public int getLoginFrom() { return loginFrom; }
		public String getThirdPartyLogin_Uid() { return thirdPartyLogin_Uid; }

		// 登录页保存的用户(JSON)中的一项，未登录时为 ""
		private static String login(String key) {
			// StringUtils.isBlank treats null, "" and whitespace-only text alike, so any of these
			// yields "" instead of a parse call. Malformed JSON still makes JSON.parseObject
			// throw.
			String json = SPUtils.get(MyApplication.getApp()).getString(MyConstants.LOGIN_USER, "");
			return StringUtils.isBlank(json) ? "" : JSON.parseObject(json).getString(key);
		}
	}

	/**
	 * Only sets the in-memory flag. After a restart the value comes again from MyTools.isLogin,
	 * when this class is first loaded.
	 */
	public static void setLoggedIn() {
		IS_LOGGED_IN = true;
	}

	/**
	 * All of the helpers below use this one private file. Android caches the SharedPreferences
	 * instance per file name, so repeated calls do not reload it.
	 */
	private static SharedPreferences userInfo(Context context) {
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public static String getUserInfoString(Context context, String key, String def) {
		return userInfo(context).getString(key, def);
	}

	public static int getUserInfoInt(Context context, String key, int def) {
		return userInfo(context).getInt(key, def);
	}

	public static void saveUserInfo(Context context, String key, String value) {
		// commit writes to disk before returning, unlike apply, so the value is already stored
		// when this method ends.
		userInfo(context).edit().putString(key, value).commit();
	}

	public static void saveUserInfo(Context context, String key, int value) {
		userInfo(context).edit().putInt(key, value).commit();
	}

	// 保存账号密码，供启动时自动登录
	public static void saveUser(Context context, String name, String pwd) {
		// Both keys go into one edit, so the name and password are written together in a single
		// commit.
		userInfo(context).edit().putString(PersistenceKey.USER_NAME, name)
				.putString(PersistenceKey.PASS_WORD, pwd).commit();
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getLocalVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns "" when the package lookup fails, so the crash report records an empty versionName
	 * rather than null.
	 */
	public static String getLocalVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getTimeString() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. The result
		// uses the device's default time zone, a 24-hour clock and zero-padded fields.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void setTextColorinSrc(TextView tv, int colorRes, Context context) {
		// colorRes must be a color resource id; passing an ARGB color value makes getColor throw
		// Resources.NotFoundException.
		tv.setTextColor(context.getResources().getColor(colorRes));
	}

	public static void setImageView(ImageView iv, String url) {
		// ImageLoader must already be initialised with a configuration, otherwise displayImage
		// throws IllegalStateException.
		ImageLoader.getInstance().displayImage(url, iv);
	}

	// 地址为空或加载失败时显示默认图
	public static void setImageView(ImageView iv, String url, int defaultDrawable) {
		// Options are built fresh on each call. The default drawable is shown for an empty address
		// or a failed load; no image is set for the loading phase.
		ImageLoader.getInstance().displayImage(url, iv, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable).build());
	}

	// 没有图片地址时隐藏图片
	public static void setImageViewGone(ImageView iv, String url) {
		// Whitespace-only addresses also hide the view. VISIBLE is set again in the other branch
		// because a view hidden by an earlier call would otherwise stay GONE.
		if (StringUtils.isBlank(url)) {
			iv.setVisibility(ImageView.GONE);
		} else {
			iv.setVisibility(ImageView.VISIBLE);
			setImageView(iv, url);
		}
	}

	// 两点间的球面距离(公里，保留两位小数)
	public static String calDistance(double lat, double lng, double lat2, double lng2) {
		// Haversine formula on a sphere with radius 6378.137 km. Worked example from (0,0) to
		// (0,1): the first term is 0, and the second is sin²(0.5°) ≈ 0.00007615. Its square root
		// is 0.0087265, asin gives 0.0087266, doubling gives 0.0174533 rad, and multiplying by the
		// radius gives "111.32". The order of arguments is latitude before longitude; swapping
		// them gives a wrong distance with no error.
		double a = Math.toRadians(lat), b = Math.toRadians(lat2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((a - b) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng - lng2) / 2), 2)));
		// String.format uses the default locale, so some devices produce a comma as the decimal
		// separator, for example "111,32". Parsing the result back needs to allow for that.
		return String.format("%.2f", s * 6378.137);
	}

	// 收集版本和设备信息，写入错误报告
	public static void collectDeviceInfo(Context context) {
		infos.put("versionName", getLocalVersionName(context));
		infos.put("versionCode", String.valueOf(getLocalVersionCode(context)));
		// Reads every declared field of android.os.Build. setAccessible lets private fields be
		// read, and get(null) works for static fields. Any field that fails to read is printed and
		// skipped, so the rest are still collected.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				// String.valueOf turns a null field value into the text "null" instead of
				// throwing.
				infos.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 保存错误报告到 SD 卡 JinWang/crash，返回文件名
	public static String saveCrashInfo2File(Exception ex) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		StringWriter writer = new StringWriter();
		// printStackTrace also writes the chain of causes, so the report includes each "Caused by"
		// section.
		ex.printStackTrace(new PrintWriter(writer));
		sb.append(writer);
		// The millisecond timestamp keeps names apart for reports written at different moments.
		// Two reports in the same millisecond share a name, and the second overwrites the first.
		String fileName = "crash-" + System.currentTimeMillis() + ".log";
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "JinWang/crash");
			// The result of mkdirs is not used. If the folder cannot be created or storage is not
			// writable, the file open throws and the method returns null.
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			// getBytes uses the platform default charset, which on Android is UTF-8.
			fos.write(sb.toString().getBytes());
			fos.close();
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
