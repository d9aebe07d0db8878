/*
 * Records a clip on MainActivity's camera page, then drives VideoPreviewActivity with it. Before
 * each test, record signs in, starts MainActivity and presses capture twice, 1.5 s of clock apart.
 * It keeps the preview intent the app started, and the tests then start the preview from it
 * themselves. Rendered output is checked on the host: frame runs the ffmpeg command to pull a
 * video's first frame as raw RGB, and difference compares pixels around a point. The confirm test
 * returns the result to the same MainActivity and follows it to the upload's error toast.
 */
package com.rennodex.ui;

import static com.rennodex.Host.advance;
import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennodex.AppCase;
import com.rennodex.ui.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Record on the camera page, then edit, render, save or publish the clip. */
public class VideoTest extends AppCase {

    /**
     * Kept as a controller so the preview's result can be delivered back to this same
     * MainActivity.
     */
    private ActivityController<MainActivity> main;
    private Intent preview;

    @Before
    public void record() throws Exception {
        signIn();
        main = start(MainActivity.class, ActivityType.MAIN_ACTIVITY);
        advance(500);
        View capture = main.get().findViewById(R.id.capture_button);
        // The first press starts recording; the second press, 1.5 s of clock later, stops it and
        // opens the preview.
        capture.performClick();
        advance(1500);
        capture.performClick();
        // The preview intent that each test starts VideoPreviewActivity with.
        preview = nextActivity();
    }

    @Test
    public void recordingOpensPreviewWithItsClip() {
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The clip is written in the recorder directory under a name beginning urk_1.
        assertTrue(preview.getStringExtra("path").startsWith(Util.getVideoRecorderDir() + "/urk_1"));
        // Degree and mirrored travel as strings, "90" and "0", not as numbers.
        assertEquals("90", preview.getStringExtra("degree"));
        assertEquals("0", preview.getStringExtra("mirrored"));
        // Started for a result with request code 1, which the confirm test answers with
        // receiveResult.
        assertEquals(1, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleAndDoodleAreRenderedIntoSavedVideo() throws Exception {
        VideoPreviewActivity activity = start(VideoPreviewActivity.class, preview).get();
        // Lets the preview load before editing.
        advance(1000);
        // The title button toggles editing: the first press opens titleEdit, the second applies
        // its text to title_text.
        activity.findViewById(R.id.editTitleButton).performClick();
        ((TextView) activity.findViewById(R.id.titleEdit)).setText("夜跑");
        activity.findViewById(R.id.editTitleButton).performClick();
        assertEquals("夜跑", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        advance(100);

        // modeButton enters drawing mode, which shows the colour picker; the later press leaves it
        // before saving.
        activity.findViewById(R.id.modeButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorPicker).getVisibility());
        View doodle = activity.findViewById(R.id.draw);
        long now = SystemClock.uptimeMillis();
        // One horizontal stroke from x 40 to x 160 at y 300 in the doodle view's coordinates, so
        // its middle is at x 100.
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 300, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 300, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 300, 0));
        activity.findViewById(R.id.modeButton).performClick();

        activity.findViewById(R.id.saveVideoButton).performClick();
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast names the public Movies directory the video was saved to.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频保存到：" + movies.getAbsolutePath()));
        // the first frame against the recorded clip's, turned as the app turns it for degree 90:
        // the overlay, at the player's video size, lies centred on the turned 240x320 frame
        byte[] saved = frame(movies.listFiles()[0].getPath(), "null");
        // The saved video, the first file listed in Movies, is read through ffmpeg's null filter,
        // that is unchanged.
        byte[] clip = frame(preview.getStringExtra("path"), "transpose=1");
        // Maps the stroke's middle, (100, 300) in doodle pixels, onto the frame: scale by
        // videoSize over the doodle size, then add the centring margin. Example: a videoSize of
        // 240x320 on a 480x640 doodle gives (50, 150) with no margin.
        int strokeX = 100 * activity.videoSize[0] / doodle.getWidth() + (240 - activity.videoSize[0]) / 2;
        int strokeY = 300 * activity.videoSize[1] / doodle.getHeight() + (320 - activity.videoSize[1]) / 2;
        // Near the stroke, some channel of some pixel must differ by more than 100 out of 255.
        assertTrue(difference(saved, clip, strokeX, strokeY) > 100);
        // (120, 160) is the centre of the 240x320 frame, which the test expects the title overlay
        // to change.
        assertTrue(difference(saved, clip, 120, 160) > 100);
    }

    /** Frame 0 of a video as RGB bytes, after the given ffmpeg filter. */
    private static byte[] frame(String video, String filter) throws Exception {
        // Writes one frame as rgb24 to standard output, with the filter string passed to -vf as
        // given and only errors logged.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-vf", filter,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // Reads the whole output stream; for the frames compared here that is 240 x 320 x 3 bytes.
        return ffmpeg.getInputStream().readAllBytes();
    }

    /** The largest colour difference between two 240-pixel-wide frames within 3 pixels of (x, y). */
    private static int difference(byte[] a, byte[] b, int x, int y) {
        // Scans a 7x7 pixel block centred on (x, y), 3 bytes per pixel in 240-pixel rows, so x and
        // y must be at least 3 pixels inside the frame. Example: for (50, 150), the first row,
        // 147, covers bytes 105981 to 106001.
        int most = 0;
        for (int row = y - 3; row <= y + 3; row++) {
            for (int i = 3 * (row * 240 + x - 3); i < 3 * (row * 240 + x + 4); i++) {
                // & 0xff reads each byte as 0 to 255 before subtracting.
                most = Math.max(most, Math.abs((a[i] & 0xff) - (b[i] & 0xff)));
            }
        }
        return most;
    }

    @Test
    public void confirmReturnsRenderedClipAndUploadEndsInQiniuError() throws Exception {
        ActivityController<VideoPreviewActivity> controller = start(VideoPreviewActivity.class, preview);
        VideoPreviewActivity activity = controller.get();
        advance(1000);
        // Confirm renders the clip and finishes the preview with a result.
        activity.findViewById(R.id.confirmButton).performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // selectedPage 2 tells MainActivity which pager page to show on return.
        assertEquals(2, result.getIntExtra("selectedPage", -1));
        assertTrue(new File(result.getStringExtra("path")).length() > 0);

        // Delivers the result to MainActivity as the answer to the preview intent it started.
        shadowOf(main.get()).receiveResult(preview, Activity.RESULT_OK, result);
        // MainActivity moves to page 2, the square, then starts the upload, which ends in the
        // upload error toast.
        assertEquals(2, ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.viewpager)).getCurrentItem());
        waitFor(() -> main.get().getString(R.string.qiniu_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clipThatFailsToRenderIsNotReturned() throws Exception {
        // the recording was cut off before anything was written, so the player cannot read it
        String clip = preview.getStringExtra("path");
        // Truncates the recorded clip to zero bytes.
        new FileOutputStream(clip).close();
        // Makes Robolectric's MediaPlayer throw an IOException when preparing this path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("Prepare failed"));
        VideoPreviewActivity activity = start(VideoPreviewActivity.class, preview).get();
        advance(1000);
        activity.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Rendering fails, so the save-failed toast shows and the preview stays open without
        // returning a result.
        assertEquals("保存视频失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
