package com.rennodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.rennodex.stub.StubServer;
import com.rennodex.ui.ActivityLauncher;
import com.rennodex.ui.ActivityType;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.util.HttpUtil;
import com.rennodex.ui.util.Util;
import com.rennodex.umeng.UmengAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app on this machine: the stub server on loopback (and 443 for WeChat's API), the device's
 * back camera, media player and surfaces, and the activities a test starts, destroyed at its end so that
 * EventBus, which outlives a test, lets go of them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected StubServer server;
    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port", 0), 443);
        HttpUtil.baseUrl = server.baseUrl;
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        camera.orientation = 90;
        ShadowCamera.addCameraInfo(0, camera);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int millis = duration(ReflectionHelpers.getField(source, "dataSource"));
            return millis < 0 ? null : new ShadowMediaPlayer.MediaInfo(millis, 0);
        });
    }

    /** What the device's player reads from a video file: its length in ms, -1 if unreadable. */
    static int duration(String path) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String out = new String(probe.getInputStream().readAllBytes()).trim();
            return probe.waitFor() == 0 ? (int) (Double.parseDouble(out) * 1000) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @After
    public void stopServer() {
        server.stop();
        // lets running animations end first, as in start()
        Host.advance(5000);
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty("stub.version");
    }

    /** Signs in the seeded user Anna, with push set up, as LoadingActivity would have. */
    protected User signIn() {
        User user = new User();
        user.setUserId(1);
        user.setNickName("Anna");
        user.setPicture(server.baseUrl.replace("/app/", "/files/avatar.png"));
        user.setToken("seed-token-anna");
        Util.saveUser(user);
        UmengAPI.getInstance().init(app);
        return user;
    }

    /** Starts an activity as the system does: one that finishes in onCreate goes no further. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // the user taps when the screen is still: a controller's step idles the looper, where a
        // scroller's self-posted frames never see time pass
        Host.advance(2000);
        String recorded = intent.getStringExtra("path");
        if (recorded != null && !new File(recorded).exists()) {
            record(recorded);
            // the recorder was given the camera's orientation as its hint
            if (String.valueOf(intent.getStringExtra("degree")).matches("90|270")) {
                DeviceMediaPlayer.TURNED.add(recorded);
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        started.add(controller);
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            createSurfaces(controller.get().getWindow().getDecorView());
        }
        return controller;
    }

    /** The camera is a device: the clip it was asked to record is at the recorder's path. */
    private static void record(String path) {
        try {
            new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=2:s=320x240:r=25",
                    "-pix_fmt", "yuv420p", "-y", path).inheritIO().start().waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The window manager gives each shown SurfaceView and TextureView its surface. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : ((DeviceSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, ActivityType action) {
        return start(type, ActivityLauncher.createIntent(action));
    }

    protected Intent nextActivity() throws InterruptedException {
        final Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The first view of that type in the tree, depth first. */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
