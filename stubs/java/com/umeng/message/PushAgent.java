// Stand-in for Umeng's push SDK (com.umeng.message.PushAgent): one agent per process that keeps whether
// push is enabled, its settings and the aliases set (by alias type). No push server can be had.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static PushAgent instance;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private boolean enabled, mergeNotification = true, debugMode;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	/** Counts an app start for push statistics; with no push server there is nothing to count for. */
	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public void setMergeNotificaiton(boolean merge) {
		mergeNotification = merge;
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Sets the alias of the given type, replacing the previous one of that type. */
	public boolean addAlias(String alias, String aliasType) throws k.e, JSONException {
		aliases.put(aliasType, alias);
		return true;
	}
}
