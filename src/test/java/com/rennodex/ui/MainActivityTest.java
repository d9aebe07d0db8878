/*
 * Tests MainActivity's pager and its push launches. The camera field of the CameraFragment is set
 * and previewing on page 1 and null on page 0, also after a recreate. A push launch with no saved
 * user goes through LoadingActivity and lands on page 2. A push intent to a running activity
 * switches to page 2 and gets a new channel adapter. Host.advance lets the posted work run between
 * the steps.
 */
package com.rennodex.ui;

import static com.rennodex.Host.advance;
import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.rennodex.AppCase;
import com.rennodex.ui.http.json.WXUser;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.ChannelList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The pager's three pages, the camera preview following page 1, and the push launches. */
public class MainActivityTest extends AppCase {

    /**
     * Scans every fragment and keeps the last CameraFragment found, asserts that there is one, and
     * reads its private camera field.
     */
    private static Camera camera(MainActivity activity) throws Exception {
        CameraFragment page = null;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            page = fragment instanceof CameraFragment ? (CameraFragment) fragment : page;
        }
        assertNotNull(page);
        return ReflectionHelpers.getField(page, "camera");
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    @Test
    public void opensOnCameraAndPreviewFollowsCameraPage() throws Exception {
        signIn();
        ActivityController<MainActivity> main = start(MainActivity.class, ActivityType.MAIN_ACTIVITY);
        MainActivity activity = main.get();
        // The pager opens on page 1, the camera page.
        assertEquals(1, pager(activity).getCurrentItem());
        advance(300);
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        pager(activity).setCurrentItem(0);
        advance(300);
        // Leaving page 1 clears the camera field.
        assertEquals(null, camera(activity));

        pager(activity).setCurrentItem(1);
        advance(300);
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertTrue(shadowOf(camera(activity)).isLocked());

        // turning the device recreates the activity, which then works the pages it restored
        activity = main.recreate().get();
        // Lets the recreated activity run its posted work before the page changes.
        advance(300);
        pager(activity).setCurrentItem(0);
        advance(300);
        assertEquals(null, camera(activity));
    }

    @Test
    public void pushLaunchWithoutUserSignsInFirstThenOpensSquare() throws Exception {
        ActivityController<MainActivity> main = start(MainActivity.class, ActivityType.NOTIFICATION_MAIN_ACTIVITY);
        // With no saved user, the push launch finishes at once and starts the loading activity
        // with the notification action.
        assertTrue(main.get().isFinishing());
        Intent signIn = nextActivity();
        assertEquals(ActivityType.NOTIFICATION_LOADING_ACTIVITY.action, signIn.getAction());

        WXUser anna = new WXUser();
        anna.setOpenid("o-seed-anna");
        // The saved user lets LoadingActivity forward straight to the main activity, keeping the
        // notification action.
        Util.saveWXUser(anna);
        start(LoadingActivity.class, signIn);
        Intent square = nextActivity();
        assertEquals(ActivityType.NOTIFICATION_MAIN_ACTIVITY.action, square.getAction());
        assertEquals(2, pager(start(MainActivity.class, square).get()).getCurrentItem());
    }

    @Test
    public void pushToRunningAppJumpsToSquareAndRefreshesChannels() throws Exception {
        signIn();
        ActivityController<MainActivity> main = start(MainActivity.class, ActivityType.MAIN_ACTIVITY);
        final ChannelList channels = (ChannelList) main.get().findViewById(R.id.fragment_layout_square_channel_list);
        waitFor(() -> channels.getAdapter() != null);
        // The first adapter is kept so the wait below can tell, by identity, when the channels are
        // replaced.
        RecyclerView.Adapter first = channels.getAdapter();

        // newIntent delivers the push to the running activity, and the page switch is checked at
        // once, without advancing the clock.
        main.newIntent(ActivityLauncher.createIntent(ActivityType.NOTIFICATION_MAIN_ACTIVITY));
        assertEquals(2, pager(main.get()).getCurrentItem());
        waitFor(() -> channels.getAdapter() != first);
        assertEquals(3, channels.getAdapter().getItemCount());
    }
}
