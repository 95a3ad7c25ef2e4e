/*
 * Lets tests wait for asynchronous work under Robolectric. It sleeps in short steps, advances the
 * main looper's clock by the real time that passed, then checks a condition.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the paused main looper of Robolectric, and its clock at the pace of real time, while
 * background threads work.
 */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs the main looper until the condition holds; false when it does not within the time. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Wall-clock deadline; a timeout of 0 or less returns false without checking the condition
        // even once.
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (last < end) {
            // The 20 ms sleep lets background threads run; each step then idles the looper for the
            // real time elapsed, for example about 20 ms, so delayed posts fire on schedule.
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Checked after idling, so work that has come due has run before the condition is
            // read.
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
