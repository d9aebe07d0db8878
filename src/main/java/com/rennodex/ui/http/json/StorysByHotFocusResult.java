/*
 * Serializable wrapper holding a StoryList, the same list type that HotFocusItem and MyStoryResult
 * use.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * 根据热点Id获得的故事列表
 *
 */
public class StorysByHotFocusResult implements Serializable {

	/** 该热点对应的所有故事 **/
	private StoryList story;

	public StoryList getStory() {
		return story;
	}

	public void setStory(StoryList story) {
		this.story = story;
	}
	
}
