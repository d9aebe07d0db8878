/*
 * Carries a story and whether its removal was confirmed; confirmation defaults to true until
 * setConfirmed changes it.
 */
package com.rennodex.ui.event;

import com.rennodex.ui.http.json.StoryItem;

public class RemoveConfireEvent {
    private boolean confirmed = true;
    private StoryItem story;

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public StoryItem getStory() {
        return story;
    }

    public void setStory(StoryItem story) {
        this.story = story;
    }
}
