/*
 * Test helpers that give the window a phone-size layout and act only on what has a real size
 * there. tap asserts that a control shows and then clicks it by id. word finds a text and sends a
 * down and up pair to the root, so the touch goes through normal dispatch.
 */
package com.lanvavio.android.hk591new;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Touching a screen as a finger does: what has no size on a phone screen can't be tapped. */
public final class Touch {
    private Touch() {
    }

    /** Lays the window out as a phone screen (1080x1920) would, so lists bind their rows. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the whole tree to 1080x1920. Without a layout pass, widths stay 0
        // and adapter-backed lists have no rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** Taps the control with the given id, once it shows with a size on that screen. */
    public static void tap(Activity activity, int id) {
        layout(activity);
        View control = activity.findViewById(id);
        // Fails the test rather than clicking a view that is hidden or has no size, which
        // performClick alone would accept.
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
    }

    /** A finger on the middle of the first word that shows the text: the touch reaches whatever lies there. */
    public static void word(Activity activity, String text) {
        View root = layout(activity);
        ArrayList<View> words = new ArrayList<>();
        // findViewsWithText matches the text as a case-insensitive substring. Only the first match
        // found is used.
        root.findViewsWithText(words, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text + " doesn't show", !words.isEmpty() && words.get(0).isShown() && words.get(0).getWidth() > 0);
        int[] at = new int[2];
        // Window coordinates are the decor view's own, so x and y land on the centre of that view
        // as the root sees it.
        words.get(0).getLocationInWindow(at);
        float x = at[0] + words.get(0).getWidth() / 2f;
        float y = at[1] + words.get(0).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatched from the root, so whatever lies on top at that point gets the touch, just as
        // a finger would hit it.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click by posting it on ACTION_UP, so idling the main looper is what runs
        // the handler.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
