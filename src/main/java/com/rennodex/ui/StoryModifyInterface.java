package com.rennodex.ui;

/**
 * Operations for sending a story to a hot focus or deleting one.
 */
public interface StoryModifyInterface {
	void updateStoryAt(int hotFocusId,int storyId);
	void deleteStory();
}
