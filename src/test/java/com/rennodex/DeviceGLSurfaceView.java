package com.rennodex;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GLSurfaceView on DeviceSurfaceView's surfaces. There is no EGL here, so, as Robolectric's own
 * shadow does, pausing and resuming leave the idle GL thread alone.
 */
@Implements(GLSurfaceView.class)
public class DeviceGLSurfaceView extends DeviceSurfaceView {

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
