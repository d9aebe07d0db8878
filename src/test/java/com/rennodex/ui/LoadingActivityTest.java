package com.rennodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.rennodex.ui.util.HttpUtil;
import com.rennodex.ui.view.LoadingGlSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void launcherIntentBringsUpLoadingScreen() {
        HttpUtil.baseUrl = "http://127.0.0.1:9/";
        assertTrue(RuntimeEnvironment.getApplication() instanceof RennodexApplication);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rennodex");
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();

        assertTrue(activity.findViewById(R.id.glsurfaceView) instanceof LoadingGlSurfaceView);
        assertEquals(0f, activity.loginOverlay.getAlpha(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.download_layout).getVisibility());
        assertNotNull(activity.findViewById(R.id.download_progress_text));
    }
}
