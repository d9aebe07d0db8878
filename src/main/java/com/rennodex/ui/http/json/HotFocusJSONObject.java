/*
 * Extends the package's JSONObject base with one HotFocusResult, the outer level of the hot-focus
 * response.
 */
package com.rennodex.ui.http.json;

/**
 * 获取热点列表结果
 *
 */
public class HotFocusJSONObject extends JSONObject {

	private HotFocusResult result;

	public HotFocusResult getResult() {
		return result;
	}

	public void setResult(HotFocusResult result) {
		this.result = result;
	}

}
