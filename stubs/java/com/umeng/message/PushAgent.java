// Stand-in for the Umeng push SDK (not served): keeps whether push is enabled and which
// intent service the push channel delivers messages to.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;
    private Class<?> serviceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
        Log.i("PushAgent", "push enabled");
    }

    public void disable() {
        enabled = false;
        Log.i("PushAgent", "push disabled");
    }

    public void onAppStart() {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }
}
