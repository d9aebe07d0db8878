package com.rennodex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's clock for the main looper: runs its tasks in time order while time passes. Each
 * task takes a millisecond, as on a device, so a task that posts itself again (a scroller's frame)
 * sees time move instead of spinning at one instant as Robolectric's idle would.
 */
public final class Host {

    private Host() {
    }

    public static void advance(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long target = SystemClock.uptimeMillis() + millis;
        for (int i = 0; i < 5000; i++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > target) {
                break;
            }
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        if (target > SystemClock.uptimeMillis()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(target - SystemClock.uptimeMillis()));
        }
    }

    /** Lets the app and its background threads run, up to 10 s, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            advance(100);
        }
        assertTrue(met);
    }
}
