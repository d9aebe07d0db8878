/*
 * Extends the package's JSONObject base with a StorysByHotFocusResult, whose StoryList holds the
 * stories for one hot focus.
 */
package com.rennodex.ui.http.json;

/**
 * 根据热点Id获得的故事列表请求结果
 *
 */
public class StorysByHotFocusJSONObeject extends JSONObject {

	private StorysByHotFocusResult result;

	public StorysByHotFocusResult getResult() {
		return result;
	}

	public void setResult(StorysByHotFocusResult result) {
		this.result = result;
	}

}
