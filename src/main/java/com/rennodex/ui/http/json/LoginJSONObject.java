/*
 * Login answer: JSONObject's code and message, plus a LoginResult holding the user.
 */
package com.rennodex.ui.http.json;


/**
 * 登录请求结果
 */
public class LoginJSONObject extends JSONObject {

	private LoginResult result;

	public LoginResult getResult() {
		return result;
	}

	public void setResult(LoginResult result) {
		this.result = result;
	}

}
