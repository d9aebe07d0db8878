/*
 * Robolectric tests of the push path: a JSON message goes to MyPushIntentService as the body extra
 * of its start intent, and the result is read back through the shadow NotificationManager. One
 * test follows the notification's content intent into MainActivity; the other checks that a body
 * that is not JSON adds no notification.
 */
package com.rennodex.umeng;

import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.rennodex.AppCase;
import com.rennodex.R;
import com.rennodex.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A push message delivered to the app's intent service becomes one notification. */
public class PushTest extends AppCase {

    /**
     * custom is itself a JSON string inside the outer JSON, so its quotes are escaped twice; its
     * hotFocusName is what the notification must show.
     */
    private static final String GOOD =
            "{\"body\":{\"title\":\"t\",\"text\":\"x\",\"custom\":\"{\\\"hotFocusName\\\":\\\"城市夜景\\\",\\\"hotFocusId\\\":1}\"}}";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** As the push channel delivers it: the intent service started with the message. */
    private void deliver(String body) throws InterruptedException {
        Intent push = new Intent(app, MyPushIntentService.class).putExtra("body", body);
        Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 1);
        // The pause gives the service time to handle the intent before the test checks or delivers
        // again.
        Thread.sleep(500);
    }

    @Test
    public void pushShowsNotificationThatOpensSquare() throws Exception {
        signIn();
        deliver(GOOD);

        waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The text comes from hotFocusName in custom, not from the body's title "t" or text "x".
        assertEquals("新热点：城市夜景", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        Intent open = nextActivity();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        MainActivity main = start(MainActivity.class, open).get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void bodyThatIsNotJsonShowsNothing() throws Exception {
        deliver("新热点");
        deliver(GOOD);
        waitFor(() -> shadowOf(notifications()).size() > 0);
        // Exactly one: the first body made none, and its failure did not block the good one.
        assertEquals(1, shadowOf(notifications()).size());
    }
}
