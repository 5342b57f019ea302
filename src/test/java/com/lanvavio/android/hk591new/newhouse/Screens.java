/*
 * Test helpers that drive Robolectric activities the way a user would: waiting while the main
 * looper's clock advances, finding visible text in a laid-out view tree, tapping the nearest
 * clickable ancestor, and building the activity a screen started. Every text lookup lays the
 * window out through Touch.layout first, so list rows are bound before the tree is searched.
 * waitFor is the shared loop: tap waits on it before clicking, and the news tests call it
 * directly.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.Touch;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Follows the new-home screens as a user does: waits (the screens' clock running) for the server stand-in, finds what shows, opens what was started. */
final class Screens {
    /**
     * Only static helpers; no instances.
     */
    private Screens() {
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, null);
    }

    static void waitFor(BooleanSupplier condition, Activity shown) {
        // Polls every 20 ms of real time for up to 15 seconds. Each round advances the main
        // looper's clock by 20 ms so posted and delayed callbacks run, and the sleep gives
        // background network threads time to answer. On timeout the message lists each visible
        // non-empty text of shown in brackets, to show where the screen stopped.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out (is stubs/server/run.sh started?)"
                    + (shown == null ? "" : " showing " + texts(layout(shown), new StringBuilder())));
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the window out as a phone screen would, so lists bind their rows. */
    static View layout(Activity activity) {
        return Touch.layout(activity);
    }

    /** The first shown text view whose text contains the given text, after laying the screen out. */
    static TextView text(Activity activity, String text) {
        return find(layout(activity), text);
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE hides its whole subtree, so text
     * under a hidden parent is never found. Matching is by containment, so "沙田" also finds a view
     * reading "沙田峰景".
     */
    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view under v described (as map markers are) by the given words, or null. */
    static View described(View v, String description) {
        // contentEquals compares characters, since a content description is any CharSequence, not
        // always a String.
        if (v.getContentDescription() != null && description.contentEquals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = described(((ViewGroup) v).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Walks the tree the same way as find but appends every visible non-empty text, bracketed, in
     * order; used only in timeout messages.
     */
    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Waits until the screen shows the text, then taps the first clickable view that holds it. */
    static void tap(Activity activity, String text) {
        // Waits first, so a screen still loading its rows does not fail the tap.
        waitFor(() -> text(activity, text) != null, activity);
        View v = text(activity, text);
        // Climbs from the text view to the first clickable ancestor, since rows often make their
        // container clickable rather than the text. The climb ends at the window root, whose
        // parent is not a View.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            StringBuilder chain = new StringBuilder();
            // On failure, prints the text view and each ancestor, to show that none of them was
            // clickable.
            for (Object p = text(activity, text); p instanceof View; p = ((View) p).getParent()) chain.append(p).append("\n");
            throw new AssertionError("nothing to tap on " + text + "\n" + chain);
        }
        v.performClick();
    }

    /** The screen the given one started last, checked by class and opened. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Idles first, so a startActivity posted to the main looper has run before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the intent it returns, so a later call sees only what was started afterwards.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
