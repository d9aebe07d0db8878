/*
 * Checks the user centre, pager index 0 of MainActivity, for the signed-in user whose nickname the
 * test expects to be Anna. Each dialog is opened by clicking a view and then taken from
 * ShadowDialog as the latest dialog, so a test must act on one dialog before opening the next.
 * Side effects are read where the app leaves them: share calls in the WXAPI log tag, feedback in
 * the stub server's list, and switches in the config SharedPreferences and the PushAgent log.
 */
package com.rennodex.ui;

import static com.rennodex.Host.advance;
import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennodex.AppCase;
import com.rennodex.ui.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

/** The user centre page and its share, about, feedback and cache dialogs. */
public class UserCenterTest extends AppCase {

    private MainActivity activity;

    @Before
    public void openUserCentre() {
        signIn();
        activity = start(MainActivity.class, ActivityType.MAIN_ACTIVITY).get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
    }

    /**
     * Returns whatever dialog is latest after the click; if the click shows none, this is an
     * earlier dialog or null.
     */
    private Dialog open(int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens a fresh feedback dialog on each call, types the text and presses send.
     */
    private void feedback(String text) {
        Dialog dialog = open(R.id.userCenterFeedbackText);
        ((TextView) dialog.findViewById(R.id.userFeedbackEdit)).setText(text);
        dialog.findViewById(R.id.sendFeedbackButton).performClick();
    }

    @Test
    public void showsUserAndBackArrowReturnsToCamera() {
        // The header shows the signed-in user's nickname.
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.userCenterNicknameText)).getText().toString());
        activity.findViewById(R.id.userCenterBackImage).performClick();
        // The back arrow moves the pager to index 1, the camera page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void sharesToSessionAndTimeline() {
        // Each share option sits in the share dialog, which is opened again for the second one;
        // the logged scene values 0 and 1 tell session from timeline.
        open(R.id.userCenterShareText).findViewById(R.id.shareToSessionLayout).performClick();
        open(R.id.userCenterShareText).findViewById(R.id.shareToTimelineLayout).performClick();
        // ShadowLog keeps every log call, so the WXAPI entries can be searched as one string.
        String log = ShadowLog.getLogsForTag("WXAPI").toString();
        assertTrue(log.contains("scene=0"));
        assertTrue(log.contains("scene=1"));
    }

    @Test
    public void aboutShowsVersion() {
        TextView version = (TextView) open(R.id.userCenterAboutText).findViewById(R.id.userAboutVersionText);
        // The label is the string resource followed directly by the app's version, 1.0.
        assertEquals(activity.getString(R.string.aboutVersionText) + "1.0", version.getText().toString());
    }

    @Test
    public void feedbackOfOneToSeventyCharactersIsSent() throws Exception {
        // Two refused inputs: spaces only, which trim to nothing, and 71 characters, one more than
        // the allowed 70.
        for (String refused : new String[] {"   ", new String(new char[71]).replace('\0', '好')}) {
            // Reset so the assertion reads the toast from this attempt rather than from the
            // previous pass.
            ShadowToast.reset();
            feedback(refused);
            // A refusal sends nothing, so there is no result to wait for; a real sleep plus a
            // clock advance comes before checking the toast and the empty server list.
            Thread.sleep(300);
            advance(100);
            assertEquals(activity.getString(R.string.invalidFeedbackToast), ShadowToast.getTextOfLatestToast());
            assertTrue(server.feedback.isEmpty());
        }

        // Surrounding spaces are trimmed before sending, so the server receives the text without
        // them.
        feedback("  视频很好看  ");
        waitFor(() -> activity.getString(R.string.sentFeedbackToast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("视频很好看", server.feedback.get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cacheDialogMeasuresClearsAndSavesSwitches() throws Exception {
        // setLength gives video_tmp a 3 MiB file, and so the cache a known size, without writing
        // any content.
        File cached = new File(Util.getAppRootDir(), "video_tmp/clip.mp4");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            file.setLength(3 * 1024 * 1024);
        }
        Dialog cache = open(R.id.userCenterClearCacheText);
        TextView size = (TextView) cache.findViewById(R.id.cacheSizeText);
        // 3 MiB shows as 3M; after clearing it shows 0M and the file is deleted.
        assertEquals("3M", size.getText().toString());
        cache.findViewById(R.id.clearCacheButton).performClick();
        assertEquals("0M", size.getText().toString());
        assertFalse(cached.exists());

        // the push switch, on, is dragged off: half-way, its thumb shows no blank part
        View push = cache.findViewById(R.id.autoClearSwitchButton);
        // maxOffset and maskBitmap are private fields of the switch view, read by reflection.
        int maxOffset = ReflectionHelpers.getField(push, "maxOffset");
        Bitmap mask = ReflectionHelpers.getField(push, "maskBitmap");
        long now = SystemClock.uptimeMillis();
        // Press at maxOffset, the on end, then drag to half of it.
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, maxOffset, 5, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, maxOffset / 2, 5, 0));
        push.measure(0, 0);
        // Draws the switch into a bitmap as it stands mid-drag.
        Bitmap shown = Bitmap.createBitmap(push.getMeasuredWidth(), push.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        push.draw(new Canvas(shown));
        // Every pixel the mask covers must be non-transparent in the drawing; pixels the mask
        // leaves transparent are not checked.
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                assertTrue(Color.alpha(mask.getPixel(x, y)) == 0 || Color.alpha(shown.getPixel(x, y)) > 0);
            }
        }
        // Finishing the drag at 0 and releasing leaves the push switch off.
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 5, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 5, 0));
        // The other switch is turned off with a plain click.
        cache.findViewById(R.id.AutoPlaySwitchButton).performClick();
        // Both switches are saved as false in the config preferences, and switching push off logs
        // "push disabled" under PushAgent.
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("pushMsg", true));
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("voiceControl", true));
        assertTrue(ShadowLog.getLogsForTag("PushAgent").toString().contains("push disabled"));
    }

    @Test
    public void logoutAsksThenClearsUsersAndReturnsToSignIn() throws Exception {
        // The logout button is inside the cache dialog.
        open(R.id.userCenterClearCacheText).findViewById(R.id.userCenterLogoutText).performClick();
        advance(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logout starts the loading activity, clears both saved users and finishes MainActivity.
        assertEquals(ActivityType.LOADING_ACTIVITY.action, nextActivity().getAction());
        assertNull(Util.getUser());
        assertNull(Util.getWXUser());
        assertTrue(activity.isFinishing());
    }
}
