/*
 * Wraps an Umeng social share service. The constructor sets the share text and, when an image URL
 * is given, the image. initQQ registers QQ with the stored title and link, and showShare opens the
 * panel. Call initQQ before showShare, and forward onActivityResult to result so QQ sign-in can
 * complete.
 */
package com.garnetor.jinwangx.util;

import android.app.Activity;
import android.content.Intent;

import com.garnetor.jinwangx.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * 友盟分享：内容、标题、链接和图片(图片地址为空时不带图)
 */
public class UMShare {
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Activity activity;
	private String title, url;

	public UMShare(Activity activity, String content, String title, String url, String imgUrl) {
		this.activity = activity;
		this.title = title;
		this.url = url;
		mController.setShareContent(content);
		if (StringUtils.isNotBlank(imgUrl)) {
			mController.setShareMedia(new UMImage(activity, imgUrl));
		}
	}

	// 添加 QQ 平台
	public void initQQ(Activity activity) {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, activity.getString(R.string.qq_AppID),
				activity.getString(R.string.qq_APPKEY));
		qqSsoHandler.setTitle(title);
		qqSsoHandler.setTargetUrl(url);
		qqSsoHandler.addToSocialSDK();
	}

	// 打开分享面板
	public void showShare() {
		mController.openShare(activity, false);
	}

	// 在 onActivityResult 中调用，完成 SSO 授权
	public void result(int requestCode, int resultCode, Intent data) {
		// The handler is looked up by request code. Results from other requests find none and are
		// ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
