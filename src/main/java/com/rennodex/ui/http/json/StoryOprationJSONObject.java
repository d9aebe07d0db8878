/*
 * Extends the package's JSONObject base with a StoryOprationResult, which holds one StoryItem
 * rather than a list.
 */
package com.rennodex.ui.http.json;

public class StoryOprationJSONObject extends JSONObject {

	private StoryOprationResult result;

	public StoryOprationResult getResult() {
		return result;
	}

	public void setResult(StoryOprationResult result) {
		this.result = result;
	}

}
