/*
 * Runs the app from its launch intent in a loop where each pass sleeps 100 ms of real time and
 * then advances the app's clock by 100 ms, printing each new toast, dialog and started activity.
 * Started intents that resolve to the app's own activities go to bringUp, which keeps a stack of
 * them with their controllers. Activities that finish are popped, and those started for a result
 * hand it to the activity beneath. The queued steps go through tap one at a time, each retried
 * every pass until it succeeds. Screens are captured when an activity comes up or is covered, 15
 * passes after each step, and at the end.
 */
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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodex.umeng.MyPushIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app as the launcher would and runs it for -Dstart.seconds (default 10): prints each
 * toast, dialog and started activity, brings up the app's own activities and writes a PNG of each
 * screen under target/screens/. The stub server (stubs/server) runs on loopback for it, on
 * -Dstub.port (default a free port) and 443 for WeChat's API, with -Dstub.version as the current
 * app version; the device has one back camera. -Dstart.taps lists what the user does, in order, each once it can be done: a view
 * id name to tap, ok or cancel for the dialog's buttons, page:N to swipe the pager to page N,
 * type:ID=TEXT to type into a field, long:ID to long-press, item:ID:N to tap item N of a list
 * (item:N in the shown dialog's list), scroll:ID to scroll a list down a screen,
 * drag:ID:X1,Y1:X2,Y2 to touch a view at X1,Y1 (its own pixels) and move to X2,Y2,
 * wait:MS, back, push:NAME for a push message about hot focus NAME,
 * notification to open the notification; a PNG follows each. Not a test: run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppCase {

    /**
     * Stack of the brought-up activities with the shown one on top; controllers and askedForResult
     * are keyed by the same instances.
     */
    private final Deque<Activity> activities = new ArrayDeque<>();
    /**
     * Kept so that a new intent for the top activity can be delivered through its controller
     * instead of starting a second instance.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * Activities started with a request code of 0 or more; when one finishes, its result is handed
     * to the activity that is then on top.
     */
    private final Set<Activity> askedForResult = new HashSet<>();
    /**
     * Running count that prefixes each PNG name, so the files sort in the order they were taken.
     */
    private int screens;
    /**
     * Real-time deadline of the wait step in progress, or 0 when there is none; it is a field
     * because tap is called again on every pass until that step returns true.
     */
    private long waitUntil;

    @Test
    public void start() throws Exception {
        bringUp(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Splits only on commas not followed by a digit, so a drag step's coordinates stay
        // together: "drag:list:10,20:10,400,back" gives "drag:list:10,20:10,400" and "back".
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.taps", "").split(",(?!\\d)")));
        // An unset property splits into one empty string; removing it leaves the queue empty.
        taps.remove("");
        Toast toast = null;
        Dialog dialog = null;
        int shotIn = 0;
        // The run length is measured in real time, while the app's clock moves only through
        // Host.advance.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 10);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            Host.advance(100);
            // Toasts and dialogs are compared by identity, so each one is printed once when it
            // first appears.
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            // Taking the intent from the app's log consumes it, so each start is handled on one
            // pass only.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // an activity's start is logged with its request code, -1 when no result is asked for
                ShadowActivity.IntentForResult logged = activities.isEmpty() ? null
                        : shadowOf(activities.peek()).peekNextStartedActivityForResult();
                // The start counts as for a result only when the top activity's log holds this
                // same intent object and a request code that is not negative.
                boolean forResult = logged != null && logged.intent == next && logged.requestCode >= 0;
                bringUp(next);
                if (forResult) {
                    // After bringUp, the top of the stack is the activity just started, so it is
                    // the one recorded as owing a result.
                    askedForResult.add(activities.peek());
                }
            }
            // Pops every finishing activity on top in one pass, so a chain that finished together
            // unwinds at once.
            while (!activities.isEmpty() && activities.peek().isFinishing()) {
                Activity done = activities.pop();
                System.out.println("activity finished: " + done.getClass().getSimpleName());
                if (askedForResult.remove(done)) {
                    // The result is matched on the receiving side by the finished activity's own
                    // start intent, together with its result code and data.
                    shadowOf(activities.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
            }
            // shotIn starts at 0, so the first decrement makes it negative and no screen is taken
            // until a step sets it to 15, about 1.5 s of app time later.
            if (--shotIn == 0) {
                screenshot(activities.peek());
            }
            // Only the head step is tried, and it is popped only when tap returns true, so later
            // steps wait behind it.
            if (!taps.isEmpty() && tap(taps.peek(), dialog)) {
                System.out.println("tap: " + taps.pop());
                shotIn = 15;
            }
        }
        screenshot(activities.peek());
    }

    /**
     * Returns whether the step was done; false leaves it at the head for the next pass. The
     * keyword steps are checked first, and anything else is treated as a view id name.
     */
    private boolean tap(String what, Dialog dialog) {
        Activity activity = activities.peek();
        boolean dialogShown = dialog != null && dialog.isShowing();
        // ok and cancel need a showing dialog, and only the platform and support AlertDialog
        // expose getButton; for any other dialog the button is null and the step returns false.
        if (what.equals("ok") || what.equals("cancel")) {
            if (!dialogShown) {
                return false;
            }
            int which = what.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                    : dialog instanceof android.support.v7.app.AlertDialog
                    ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : null;
            return button != null && button.performClick();
        }
        // Builds the message body as JSON, with custom as a nested JSON string: push:Food gives
        // custom {"hotFocusName":"Food"} inside body.body. The service is then created and started
        // directly with start id 1.
        if (what.startsWith("push:")) {
            // the push channel delivers a message about a new hot focus to the app's service
            String custom = new com.alibaba.fastjson.JSONObject().fluentPut("hotFocusName", what.substring(5)).toJSONString();
            String body = new com.alibaba.fastjson.JSONObject().fluentPut("body", new com.alibaba.fastjson.JSONObject()
                    .fluentPut("title", "push").fluentPut("text", "push").fluentPut("custom", custom)).toJSONString();
            Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class)
                    .putExtra("body", body)).create().startCommand(0, 1);
            return true;
        }
        // Returns false until a notification is posted, and then opens the first one in the
        // manager's list.
        if (what.equals("notification")) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (shadowOf(manager).size() == 0) {
                return false;
            }
            // The content intent's start is logged on the app, so the main loop brings the
            // activity up on its next pass.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            try {
                notification.contentIntent.send();
                // the system starts it, logged with request code 0: no activity waits for a result
                shadowOf(activity).getNextStartedActivityForResult();
            } catch (android.app.PendingIntent.CanceledException e) {
                return false;
            }
            return true;
        }
        // The first call sets the deadline: wait:2000 at real time T returns false until T+2000,
        // about 20 passes. The reset to 0 lets a later wait step start fresh.
        if (what.startsWith("wait:")) {
            waitUntil = waitUntil == 0 ? System.currentTimeMillis() + Long.parseLong(what.substring(5)) : waitUntil;
            if (System.currentTimeMillis() < waitUntil) {
                return false;
            }
            waitUntil = 0;
            return true;
        }
        if (what.equals("back")) {
            // If the top activity finishes on back, the loop pops it on the next pass.
            activity.onBackPressed();
            return true;
        }
        if (what.startsWith("page:")) {
            // Takes the first ViewPager found in the top activity's view tree, and returns false
            // while there is none.
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (pager != null) {
                pager.setCurrentItem(Integer.parseInt(what.substring(5)));
            }
            return pager != null;
        }
        // The whole step must be digits after the prefix, so item:ID:N does not match here and
        // goes on to the id lookup below.
        if (what.matches("item:\\d+")) {
            return dialogShown && tapItem(find(dialog.getWindow().getDecorView(), ListView.class),
                    Integer.parseInt(what.substring(5)));
        }
        // Takes the view id name out of the step: type:ID=TEXT takes the part before '=',
        // item:ID:N and drag:ID:... take the part up to the next colon ("drag:canvas:10,20:30,40"
        // gives "canvas"), and a bare step is the name itself.
        String name = what.startsWith("type:") ? what.substring(5, what.indexOf('='))
                : what.startsWith("long:") ? what.substring(5)
                : what.startsWith("scroll:") ? what.substring(7)
                : what.startsWith("item:") || what.startsWith("drag:") ? what.substring(5, what.indexOf(':', 5)) : what;
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // A showing dialog is searched first, so a matching id there is used before the
        // activity's.
        View view = dialogShown ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        // An absent or hidden view makes the step return false, so it waits until the view is
        // shown.
        if (view == null || !view.isShown()) {
            return false;
        }
        // The text is set directly, with no key events.
        if (what.startsWith("type:")) {
            ((TextView) view).setText(what.substring(what.indexOf('=') + 1));
            return true;
        }
        if (what.startsWith("long:")) {
            return view.performLongClick();
        }
        if (what.startsWith("item:")) {
            // The item index is the number after the last colon: item:list:3 taps item 3.
            return tapItem(view, Integer.parseInt(what.substring(what.lastIndexOf(':') + 1)));
        }
        if (what.startsWith("scroll:")) {
            // Scrolls by the view's own height, one screen; RecyclerView and AbsListView each have
            // their own scroll call.
            if (view instanceof RecyclerView) {
                ((RecyclerView) view).scrollBy(0, view.getHeight());
            } else {
                ((AbsListView) view).scrollListBy(view.getHeight());
            }
            return true;
        }
        if (what.startsWith("drag:")) {
            // Splits the coordinates on colons and commas: "10,20:30,40" gives 10, 20, 30 and 40.
            String[] at = what.substring(what.indexOf(':', 5) + 1).split("[:,]");
            float x1 = Float.parseFloat(at[0]), y1 = Float.parseFloat(at[1]);
            float x2 = Float.parseFloat(at[2]), y2 = Float.parseFloat(at[3]);
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
            // Ten moves 16 ms apart, spaced evenly along the line: from 10,20 to 30,40 each move
            // adds 2,2, and the last move reaches 30,40 at down+160.
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE,
                        x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            }
            // The up comes 16 ms after the last move (down+176), and the step succeeds only if the
            // view handles it.
            return view.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x2, y2, 0));
        }
        return view.performClick();
    }

    /**
     * position is a child index among the views that are laid out, not an adapter position, and it
     * is also passed as the item id. AdapterView goes through performItemClick so its item
     * listener runs, while any other group just clicks the child.
     */
    private static boolean tapItem(View list, int position) {
        // A missing or hidden list, or an index past its children, makes the step return false.
        View item = list == null || !list.isShown() ? null : ((ViewGroup) list).getChildAt(position);
        if (item == null) {
            return false;
        }
        return list instanceof AdapterView
                ? ((AdapterView<?>) list).performItemClick(item, position, position)
                : item.performClick();
    }

    private void bringUp(Intent intent) throws Exception {
        System.out.println("activity started: " + intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Intents that resolve to no activity or to another package are only logged, and nothing
        // is pushed for them.
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            return;
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // the one activity started over itself here is MainActivity, singleTask in the manifest
        // (which Robolectric's package manager does not report)
        if (!activities.isEmpty() && activities.peek().getClass() == type) {
            // onNewIntent reaches the top activity through its controller, and the stack is left
            // unchanged.
            controllers.get(activities.peek()).newIntent(intent);
            return;
        }
        if (!activities.isEmpty()) {
            // The covered screen is captured before the new activity is drawn over it.
            screenshot(activities.peek());
        }
        ActivityController<? extends Activity> controller = start(type, intent);
        // The controller is stored before the push, so every activity on the stack has its
        // controller.
        controllers.put(controller.get(), controller);
        activities.push(controller.get());
        screenshot(activities.peek());
    }

    private void screenshot(Activity activity) throws Exception {
        // Finishing activities are skipped, since the loop pops them.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size; each side is at least 1 because
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names run like 3-MainActivity.png, using the counter and the activity's class name.
        File file = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /**
     * Collects the text of each visible TextView, depth first, each followed by a space; a view
     * that is not VISIBLE adds nothing, and neither do its children.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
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
