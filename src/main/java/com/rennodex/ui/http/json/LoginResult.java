/*
 * Holds the user that a login answer carries inside LoginJSONObject.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * 登录请求的结果
 */
public class LoginResult implements Serializable {

	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
