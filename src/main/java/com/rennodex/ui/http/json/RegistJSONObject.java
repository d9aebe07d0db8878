/*
 * Extends the package's JSONObject base with a single RegistResult in result.
 */
package com.rennodex.ui.http.json;

/**
 * 注册请求结果
 *
 */
public class RegistJSONObject extends JSONObject {

	private RegistResult result;

	public RegistResult getResult() {
		return result;
	}

	public void setResult(RegistResult result) {
		this.result = result;
	}

}
