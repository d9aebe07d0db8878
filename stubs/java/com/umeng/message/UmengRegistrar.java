// Stand-in for the Umeng push SDK (not served): this device's registration id.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
