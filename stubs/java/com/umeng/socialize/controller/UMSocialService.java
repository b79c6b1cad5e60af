// Stand-in for Umeng's social SDK (com.umeng.socialize.controller.UMSocialService): sharing and
// third-party sign-in. No platform (QQ, Weibo, WeChat) can be reached, so:
// - a share is recorded in SHARED (content, image URL, and the title and link set on the QQ handler last
//   added) and reported with the toast "分享成功";
// - sign-in authorises a local identity taken from the system property "umeng.socialize.user", written
//   "uid[,nickname[,avatar URL]]" (nickname defaults to the uid, avatar to ""); without it sign-in fails
//   with onError. The platform info carries that identity under the keys each platform uses.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	/** Every share made, oldest first: keys content, image, title, url. */
	public static final List<Map<String, String>> SHARED = new ArrayList<Map<String, String>>();
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	/** uid, nickname and avatar URL of the local identity, or null if none is set. */
	private static String[] identity() {
		String user = System.getProperty("umeng.socialize.user");
		if (user == null || user.isEmpty())
			return null;
		String[] p = user.split(",", 3);
		return new String[] { p[0], p.length > 1 ? p[1] : p[0], p.length > 2 ? p[2] : "" };
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/** Shares at once (there is no platform to pick) and reports success. */
	public void openShare(Activity activity, boolean forceLogin) {
		UMQQSsoHandler qq = UMSsoHandler.getAdded(UMQQSsoHandler.class);
		Map<String, String> share = new HashMap<String, String>();
		share.put("content", shareContent);
		share.put("image", shareMedia == null ? null : shareMedia.toUrl());
		share.put("title", qq == null ? null : qq.getTitle());
		share.put("url", qq == null ? null : qq.getTargetUrl());
		SHARED.add(share);
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String[] id = identity();
		if (id == null) {
			listener.onError(new SocializeException("no local identity in umeng.socialize.user"), platform);
		} else {
			Bundle value = new Bundle();
			value.putString("uid", id[0]);
			listener.onComplete(value, platform);
		}
	}

	/** Answers status 200 with the identity's info, or 401 (not authorised) without an identity. */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String[] id = identity();
		if (id == null) {
			listener.onComplete(401, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		boolean wx = platform == SHARE_MEDIA.WEIXIN;
		info.put(wx ? "openid" : "uid", id[0]);
		info.put(wx ? "nickname" : "screen_name", id[1]);
		info.put(wx ? "headimgurl" : "profile_image_url", id[2]);
		listener.onComplete(200, info);
	}
}
