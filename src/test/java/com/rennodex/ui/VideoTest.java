package com.rennodex.ui;

import static com.rennodex.Host.advance;
import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J5 and J6: record on the camera page, then edit, render, save or publish the clip. */
public class VideoTest extends AppCase {

    private ActivityController<MainActivity> main;
    private Intent preview;

    @Before
    public void record() throws Exception {
        signIn();
        main = start(MainActivity.class, ActivityType.MAIN_ACTIVITY);
        advance(500);
        View capture = main.get().findViewById(R.id.capture_button);
        capture.performClick();
        advance(1500);
        capture.performClick();
        preview = nextActivity();
    }

    @Test
    public void recordingOpensPreviewWithItsClip() {
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("path").startsWith(Util.getVideoRecorderDir() + "/urk_1"));
        assertEquals("90", preview.getStringExtra("degree"));
        assertEquals("0", preview.getStringExtra("mirrored"));
        assertEquals(1, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void titleAndDoodleAreRenderedIntoSavedVideo() throws Exception {
        VideoPreviewActivity activity = start(VideoPreviewActivity.class, preview).get();
        advance(1000);
        activity.findViewById(R.id.editTitleButton).performClick();
        ((TextView) activity.findViewById(R.id.titleEdit)).setText("夜跑");
        activity.findViewById(R.id.editTitleButton).performClick();
        assertEquals("夜跑", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        activity.findViewById(R.id.modeButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorPicker).getVisibility());
        View doodle = activity.findViewById(R.id.draw);
        long now = SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        activity.findViewById(R.id.modeButton).performClick();

        activity.findViewById(R.id.saveVideoButton).performClick();
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频保存到：" + movies.getAbsolutePath()));
        assertEquals(1, movies.listFiles().length);
    }

    @Test
    public void confirmReturnsRenderedClipAndUploadEndsInQiniuError() throws Exception {
        ActivityController<VideoPreviewActivity> controller = start(VideoPreviewActivity.class, preview);
        VideoPreviewActivity activity = controller.get();
        advance(1000);
        activity.findViewById(R.id.confirmButton).performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, result.getIntExtra("selectedPage", -1));
        assertTrue(new File(result.getStringExtra("path")).length() > 0);

        shadowOf(main.get()).receiveResult(preview, Activity.RESULT_OK, result);
        assertEquals(2, ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.viewpager)).getCurrentItem());
        waitFor(() -> main.get().getString(R.string.qiniu_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
