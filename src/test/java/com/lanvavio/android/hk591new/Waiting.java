/*
 * Polls a condition while pumping the main looper, so work posted from background threads runs and
 * the condition can become true. Fails the test after 15 s of wall-clock time.
 */
package com.lanvavio.android.hk591new;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Waiting for the server stand-in's answers (stubs/server), which arrive on background threads. */
public final class Waiting {
    private Waiting() {
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, null);
    }

    /** The same, telling what seen gives when the condition never holds. */
    public static void waitFor(BooleanSupplier condition, Supplier<Object> seen) {
        // Uses real time, not Robolectric's clock, because the answers come from real threads.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            // seen is called only on timeout, to report the state that was reached.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out" + (seen == null ? "" : ": " + seen.get()));
            // Runs everything already posted to the main looper. The 20 ms sleep after it gives
            // other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns the interrupt into a test failure, since this method declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
    }
}
