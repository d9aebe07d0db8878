// Stand-in for the Umeng push SDK (a push service, not served): switching push on or off is
// logged; messages reach the app's intent service as the push channel delivers them.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        Log.i("PushAgent", "push enabled");
    }

    public void disable() {
        Log.i("PushAgent", "push disabled");
    }

    public void onAppStart() {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
    }
}
