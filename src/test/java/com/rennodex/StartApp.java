package com.rennodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodex.umeng.MyPushIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as the launcher would and runs it for -Dstart.seconds (default 10): prints each
 * toast, dialog and started activity, brings up the app's own activities and writes a PNG of each
 * screen under target/screens/. The stub server (stubs/server) runs on loopback for it, on
 * -Dstub.port (default a free port) and 443 for WeChat's API, with -Dstub.version as the current
 * app version; the device has one back camera. -Dstart.taps lists what the user does, in order, each once it can be done: a view
 * id name to tap, ok or cancel for the dialog's buttons, page:N to swipe the pager to page N,
 * type:ID=TEXT to type into a field, long:ID to long-press, item:ID:N to tap item N of a list,
 * wait:MS, back, push:NAME for a push message about hot focus NAME,
 * notification to open the notification; a PNG follows each. Not a test: run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppCase {

    private final Deque<Activity> activities = new ArrayDeque<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private int screens;
    private long waitUntil;

    @Test
    public void start() throws Exception {
        bringUp(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.remove("");
        Toast toast = null;
        Dialog dialog = null;
        int shotIn = 0;
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 10);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            Host.advance(100);
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                bringUp(next);
            }
            while (!activities.isEmpty() && activities.peek().isFinishing()) {
                Activity done = activities.pop();
                System.out.println("activity finished: " + done.getClass().getSimpleName());
                if (!activities.isEmpty()) {
                    shadowOf(activities.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
            }
            if (--shotIn == 0) {
                screenshot(activities.peek());
            }
            if (!taps.isEmpty() && tap(taps.peek(), dialog)) {
                System.out.println("tap: " + taps.pop());
                shotIn = 15;
            }
        }
        screenshot(activities.peek());
    }

    private boolean tap(String what, Dialog dialog) {
        Activity activity = activities.peek();
        boolean dialogShown = dialog != null && dialog.isShowing();
        if (what.equals("ok") || what.equals("cancel")) {
            if (!dialogShown) {
                return false;
            }
            int which = what.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                    : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
            return button.performClick();
        }
        if (what.startsWith("push:")) {
            // the push channel delivers a message about a new hot focus to the app's service
            String custom = new com.alibaba.fastjson.JSONObject().fluentPut("hotFocusName", what.substring(5)).toJSONString();
            String body = new com.alibaba.fastjson.JSONObject().fluentPut("body", new com.alibaba.fastjson.JSONObject()
                    .fluentPut("title", "push").fluentPut("text", "push").fluentPut("custom", custom)).toJSONString();
            Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class)
                    .putExtra("body", body)).create().startCommand(0, 1);
            return true;
        }
        if (what.equals("notification")) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (shadowOf(manager).size() == 0) {
                return false;
            }
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            try {
                notification.contentIntent.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                return false;
            }
            return true;
        }
        if (what.startsWith("wait:")) {
            waitUntil = waitUntil == 0 ? System.currentTimeMillis() + Long.parseLong(what.substring(5)) : waitUntil;
            if (System.currentTimeMillis() < waitUntil) {
                return false;
            }
            waitUntil = 0;
            return true;
        }
        if (what.equals("back")) {
            activity.onBackPressed();
            return true;
        }
        if (what.startsWith("page:")) {
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (pager != null) {
                pager.setCurrentItem(Integer.parseInt(what.substring(5)));
            }
            return pager != null;
        }
        String name = what.startsWith("type:") ? what.substring(5, what.indexOf('='))
                : what.startsWith("long:") ? what.substring(5)
                : what.startsWith("item:") ? what.substring(5, what.lastIndexOf(':')) : what;
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = dialogShown ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        if (what.startsWith("type:")) {
            ((TextView) view).setText(what.substring(what.indexOf('=') + 1));
            return true;
        }
        if (what.startsWith("long:")) {
            return view.performLongClick();
        }
        if (what.startsWith("item:")) {
            int position = Integer.parseInt(what.substring(what.lastIndexOf(':') + 1));
            View item = ((ViewGroup) view).getChildAt(position);
            if (item == null) {
                return false;
            }
            return view instanceof android.widget.AdapterView
                    ? ((android.widget.AdapterView<?>) view).performItemClick(item, position, position)
                    : item.performClick();
        }
        return view.performClick();
    }

    private void bringUp(Intent intent) throws Exception {
        System.out.println("activity started: " + intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            return;
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // the one activity started over itself here is MainActivity, singleTask in the manifest
        // (which Robolectric's package manager does not report)
        if (!activities.isEmpty() && activities.peek().getClass() == type) {
            controllers.get(activities.peek()).newIntent(intent);
            return;
        }
        if (!activities.isEmpty()) {
            screenshot(activities.peek());
        }
        ActivityController<? extends Activity> controller = start(type, intent);
        controllers.put(controller.get(), controller);
        activities.push(controller.get());
        screenshot(activities.peek());
    }

    private void screenshot(Activity activity) throws Exception {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
