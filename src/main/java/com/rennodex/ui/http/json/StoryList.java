/*
 * Story-list shape shared by HotFocusItem, MyStoryResult and StorysByHotFocusResult: a total and
 * the StoryItem list. storyTotal is set apart from storyList, and nothing here keeps the two
 * equal.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;
import java.util.List;

/**
 * 最基本的Story列表对象
 *
 */
public class StoryList implements Serializable {

	/** 该类别故事总数 **/
	private int storyTotal;
	/** 所有故事对象列表 **/
	private List<StoryItem> storyList;

	public int getStoryTotal() {
		return storyTotal;
	}

	public void setStoryTotal(int storyTotal) {
		this.storyTotal = storyTotal;
	}

	public List<StoryItem> getStoryList() {
		return storyList;
	}

	public void setStoryList(List<StoryItem> storyList) {
		this.storyList = storyList;
	}

}
