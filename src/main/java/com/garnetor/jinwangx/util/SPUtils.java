/*
 * Reads and writes the app's private share_data preferences. put stores booleans as booleans and
 * everything else as its toString. When the key is the login user, it also refreshes Common's
 * in-memory user and logged-in flag.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnetor.jinwangx.common.Common;

public class SPUtils {
	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
	}

	// Boolean 按 boolean 保存，其余(字符串、JSONObject)按 toString 保存
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = get(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			editor.putString(key, object.toString());
		}
		// commit writes synchronously, so the value is saved before the login hook below runs.
		editor.commit();
		if (MyConstants.LOGIN_USER.equals(key)) {
			// the stored login now serves Common.USER too
			Common.USER = new Common.User();
			Common.setLoggedIn();
		}
	}

	public static boolean contains(Context context, String key) {
		return get(context).contains(key);
	}

	public static void remove(Context context, String key) {
		get(context).edit().remove(key).commit();
	}
}
