/*
 * Carries an updated flag plus a StoryList that addStory creates on first use.
 */
package com.rennodex.ui.event;

import com.rennodex.ui.http.json.StoryItem;
import com.rennodex.ui.http.json.StoryList;

import java.util.ArrayList;
import java.util.List;

public class MyStoryUpdateEvent {
    private boolean updated = false;
    private StoryList storyList;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public StoryList getStoryList() {
        return storyList;
    }

    /**
     * Each call replaces the carried list with a one-element list holding storyItem, while the
     * total read from the StoryList grows by one.
     */
    public void addStory(StoryItem storyItem) {
        if (storyList == null) {
            storyList = new StoryList();
        }
        List<StoryItem> list = new ArrayList<>();
        list.add(storyItem);
        storyList.setStoryList(list);
        storyList.setStoryTotal(storyList.getStoryTotal() + 1);
    }

}
