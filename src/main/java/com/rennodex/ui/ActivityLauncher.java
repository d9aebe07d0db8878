package com.rennodex.ui;

import android.app.Activity;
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
        Intent intent = createIntent(type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
