package com.lanvavio.android.hk591new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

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
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out" + (seen == null ? "" : ": " + seen.get()));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds back AsyncTask's serial executor, as a slow network does, until the latch is counted down. */
    public static CountDownLatch holdBackgroundTasks() {
        CountDownLatch slow = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return slow;
    }

    /** Runs the main looper until the tasks queued on AsyncTask's serial executor so far have run. */
    public static void waitForBackgroundTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /**
     * Sends on a slow network, turns the screen before the answer and lets the answer come: whether
     * the spinner that the send showed was still showing once its window was gone.
     */
    public static boolean spinnerLeftShowingByATurn(ActivityController<?> screen, Runnable send) {
        CountDownLatch slow = holdBackgroundTasks();
        send.run();
        Dialog spinner = ShadowDialog.getLatestDialog();
        screen.recreate();
        boolean showing = spinner.isShowing();
        slow.countDown();
        waitForBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
        return showing;
    }

    /**
     * A feedback dialog's form sent on a slow network, its spinner cancelled and the dialog closed
     * before the request has gone out; then the answer comes.
     */
    public static void sendAndCloseBeforeTheAnswer(View form) {
        CountDownLatch slow = holdBackgroundTasks();
        form.findViewById(R.id.btn_do_send).performClick();
        ShadowDialog.getLatestDialog().cancel();
        form.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slow.countDown();
        waitForBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
