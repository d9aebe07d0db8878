package com.rennodex.ui;

import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    /**
     * Needs no context, so a push notification can carry it.
     */
    public static Intent createIntent(ActivityType type) {
        return new Intent(type.action).setPackage("com.rennodex");
    }

    public static void launch(Context context, ActivityType type) {
        context.startActivity(createIntent(type));
    }
}
