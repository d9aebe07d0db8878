package com.rennodex;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's player reports a clip's size as shown: the clips here are 320x240, and one that
 * the camera recorded with an orientation hint of 90 or 270 shows turned, 240x320.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    static final Set<String> TURNED = ConcurrentHashMap.newKeySet();

    @Override
    @Implementation
    protected int getVideoWidth() {
        return size(true);
    }

    @Override
    @Implementation
    protected int getVideoHeight() {
        return size(false);
    }

    private int size(boolean width) {
        if (getDataSource() == null) {
            return 0;
        }
        boolean turned = TURNED.contains(ReflectionHelpers.<String>getField(getDataSource(), "dataSource"));
        return width != turned ? 320 : 240;
    }
}
