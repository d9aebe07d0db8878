package com.rennodex.umeng;

import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rennodex.AppCase;
import com.rennodex.ui.ActivityType;
import com.rennodex.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J12: a push message delivered to the app's intent service becomes one notification. */
public class PushTest extends AppCase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** As the push channel delivers it: the intent service started with the message. */
    private void deliver(String body) throws InterruptedException {
        Intent push = new Intent(app, MyPushIntentService.class).putExtra("body", body);
        Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 1);
        Thread.sleep(500);
    }

    @Test
    public void pushShowsNotificationThatOpensSquare() throws Exception {
        signIn();
        deliver("{\"body\":{\"title\":\"t\",\"text\":\"x\",\"custom\":\"{\\\"hotFocusName\\\":\\\"城市夜景\\\",\\\"hotFocusId\\\":1}\"}}");

        waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("新热点：城市夜景", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        Intent open = nextActivity();
        assertEquals(ActivityType.NOTIFICATION_MAIN_ACTIVITY.action, open.getAction());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void bodyThatIsNotJsonShowsNothing() throws Exception {
        deliver("新热点");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
