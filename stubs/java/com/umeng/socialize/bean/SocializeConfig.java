// Stand-in for Umeng's social SDK (com.umeng.socialize): the service's settings, holding the SSO handlers.
// The local sign-in (see UMSocialService) starts no SSO screen, so no activity result belongs to a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
