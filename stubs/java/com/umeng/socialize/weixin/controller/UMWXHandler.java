// Stand-in for Umeng's social SDK (com.umeng.socialize): WeChat's single-sign-on handler (see UMSsoHandler).
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Activity activity, String appId, String appSecret) {
	}
}
