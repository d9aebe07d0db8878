/*
 * Serializable wrapper for a single StoryItem in the story field.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

public class StoryOprationResult implements Serializable {
	private StoryItem story;

	public StoryItem getStory() {
		return story;
	}

	public void setStory(StoryItem story) {
		this.story = story;
	}
}
