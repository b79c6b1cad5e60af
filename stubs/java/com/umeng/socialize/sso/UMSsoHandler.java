// Stand-in for Umeng's social SDK (com.umeng.socialize.sso): a platform's single-sign-on handler. Adding
// it to the SDK keeps it (one per platform) for sharing to read. The local sign-in (see UMSocialService)
// starts no platform app, so there is no SSO screen whose result a handler would finish.
package com.umeng.socialize.sso;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class UMSsoHandler {
	private static final Map<Class<?>, UMSsoHandler> added = new HashMap<Class<?>, UMSsoHandler>();

	public void addToSocialSDK() {
		added.put(getClass(), this);
	}

	/** The handler of this platform last added to the SDK, or null. */
	public static <T extends UMSsoHandler> T getAdded(Class<T> type) {
		return type.cast(added.get(type));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
