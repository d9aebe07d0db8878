/*
 * Extends the package's JSONObject base with a MyStoryResult, which in turn holds a StoryList.
 */
package com.rennodex.ui.http.json;

/**
 * 收到的我的所有Story
 *
 */
public class MyStoryJSONObject extends JSONObject {

	private MyStoryResult result;
	
	public MyStoryResult getResult() {
		return result;
	}

	public void setResult(MyStoryResult result) {
		this.result = result;
	}

}
