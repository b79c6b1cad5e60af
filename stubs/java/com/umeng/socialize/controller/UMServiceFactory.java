// Stand-in for Umeng's social SDK (com.umeng.socialize): hands out the social service.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
