/*
 * Serializable wrapper whose only content is a StoryList in the story field.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * 获得的我的所有Story
 *
 */
public class MyStoryResult implements Serializable {

	private StoryList story;

	public StoryList getStory() {
		return story;
	}

	public void setStory(StoryList story) {
		this.story = story;
	}
	
}
