package com.rennodex.ui.http.json;


/**
 * 检查更新结果: the current version and where its APK is.
 */
public class CheckUpdateJsonObject extends JSONObject {

	private String version;
	private String apkurl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

}
