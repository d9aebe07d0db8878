/*
 * Carries one flag saying whether hot-focus data changed; it starts false.
 */
package com.rennodex.ui.event;

public class HotFocusUpdateEvent {
    private boolean updated = false;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean isUpdated) {
        this.updated = isUpdated;
    }
}
