package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * WeChat profile (names as WeChat's userinfo answer gives them) and the access token of the first call.
 */
public class WXUser implements Serializable {

	private String openid;
	private String nickname;
	private String headimgurl;
	private String accessToken;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
