package com.rennodex.ui;

/**
 * Operations for changing a story at a list position or deleting one.
 */
public interface StoryModifyInterface {
	void updateStoryAt(int position,int mode);
	void deleteStory();
}
