package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * The signed-in user as the server knows it; token goes with every call that needs the user.
 */
public class User implements Serializable {

	private int userId;
	private String nickName;
	private String picture;
	private String token;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
