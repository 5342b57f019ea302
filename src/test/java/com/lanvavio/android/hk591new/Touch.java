package com.lanvavio.android.hk591new;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

/** Touching a screen as a finger does: what has no size on a phone screen can't be tapped. */
public final class Touch {
    private Touch() {
    }

    /** Lays the window out as a phone screen (1080x1920) would, so lists bind their rows. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** Taps the control with the given id, once it shows with a size on that screen. */
    public static void tap(Activity activity, int id) {
        layout(activity);
        View control = activity.findViewById(id);
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
    }
}
