/*
 * Serializable bean for one hot-focus entry: its id, name, picture and type, plus the StoryList of
 * stories attached to it.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

public class HotFocusItem implements Serializable {

	/**
	 * Codes for hotFocusType. Nothing in this class checks that the field holds one of them, and a
	 * fresh object holds 0, which is neither.
	 */
	public static final int HOT_FOCUS_NORMAL = 1;
	public static final int HOT_FOCUS_VOTE = 2;
	
	private String hotFocusName;
	private String hotFocusPicture;
	private int hotFocusId;
	private int hotFocusType;

	/**
	 * Stories for this entry, null until set.
	 */
	private StoryList story;

	public int getHotFocusType() {
		return hotFocusType;
	}

	public void setHotFocusType(int hotFocusType) {
		this.hotFocusType = hotFocusType;
	}

	public StoryList getStory() {
		return story;
	}

	public void setStory(StoryList story) {
		this.story = story;
	}

	public int getHotFocusId() {
		return hotFocusId;
	}

	public void setHotFocusId(int hotFocusId) {
		this.hotFocusId = hotFocusId;
	}

	public String getHotFocusName() {
		return hotFocusName;
	}

	public void setHotFocusName(String hotFocusName) {
		this.hotFocusName = hotFocusName;
	}

	public String getHotFocusPicture() {
		return hotFocusPicture;
	}

	public void setHotFocusPicture(String hotFocusPicture) {
		this.hotFocusPicture = hotFocusPicture;
	}

}
