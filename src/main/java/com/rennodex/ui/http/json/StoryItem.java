/*
 * Plain serializable holder whose getters and setters only read and write fields, with no checks
 * or derived values. hotFocus links the story to a HotFocusItem object.
 */
package com.rennodex.ui.http.json;

import java.util.Date;
import java.io.Serializable;

/**
 * One story: its video, cover, time, views and the hot focus it is published to.
 */
public class StoryItem implements Serializable {

	private int storyId;
	private String url;
	private String thumbnailurl;
	/**
	 * The setter stores the Date object itself, so later changes to that object show here.
	 */
	private Date time;
	private int viewCount;
	private HotFocusItem hotFocus;

	public int getStoryId() {
		return storyId;
	}

	public void setStoryId(int storyId) {
		this.storyId = storyId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public HotFocusItem getHotFocus() {
		return hotFocus;
	}

	public void setHotFocus(HotFocusItem hotFocus) {
		this.hotFocus = hotFocus;
	}

}
