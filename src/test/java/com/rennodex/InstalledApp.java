package com.rennodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.rennodex.ui.RennodexApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the device installs it: its target SDK is below 23, so the permissions that its
 * manifest asks for are granted at install, before it starts, and the device's external storage
 * is mounted. Robolectric does neither by itself.
 */
public class InstalledApp extends RennodexApplication {

    @Override
    public void onCreate() {
        try {
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
