/*
 * Holds an integer version, an apkUrl string, update text and an app name, each with a plain
 * getter and setter.
 */
package com.garnetor.jinwangx.bean;

public class VersionInfo {

	/**
	 * Being an int, this version compares numerically, and it is 0 until set.
	 */
	private int newVersion;

	public void setNewVersion(int newVersion) {

		this.newVersion = newVersion;
	}

	public int getNewVersion() {

		return newVersion;
	}

	private String apkUrl;

	public void setApkUrl(String apkUrl) {

		this.apkUrl = apkUrl;
	}

	public String getApkUrl() {

		return apkUrl;
	}

	private String updateInfo;

	public void setUpdateInfo(String updateInfo) {

		this.updateInfo = updateInfo;
	}

	public String getUpdateInfo() {

		return updateInfo;
	}

	private String appName;

	public void setAppName(String appName) {

		this.appName = appName;
	}

	public String getAppName() {

		return appName;
	}
}
