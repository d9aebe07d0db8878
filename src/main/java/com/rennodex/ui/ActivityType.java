package com.rennodex.ui;

/**
 * The screens that are opened by action; the manifest gives each action to its activity.
 */
public enum ActivityType {

    MAIN_ACTIVITY("com.rennodex.action.MAIN"),

    LOADING_ACTIVITY("com.rennodex.action.LOADING"),

    NOTIFICATION_MAIN_ACTIVITY("com.rennodex.action.NOTIFICATION_MAIN"),

    NOTIFICATION_LOADING_ACTIVITY("com.rennodex.action.NOTIFICATION_LOADING");

    public final String action;

    ActivityType(String action) {
        this.action = action;
    }
}
