/*
 * A single shared instance adds one view at a time to the content frame of the Activity the view
 * was built with, centred and wrap-sized. It removes the view when a main-thread timer fires or
 * when dismiss() is called. show() always dismisses first, so the one pending timer and the shown
 * field always refer to the newest view.
 */
package com.lanvavio.android.hk591new.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one floating view at a time over the screen that inflated it, and takes it away after
 * the given time or on dismiss().
 */
public class FloatingViewManager {

    private static FloatingViewManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One reused Runnable, so that removeCallbacks in dismiss() cancels exactly the timer that
     * show() posted.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private View shown;

    public static synchronized FloatingViewManager getInstance() {
        if (instance == null) {
            instance = new FloatingViewManager();
        }
        return instance;
    }

    private FloatingViewManager() {
    }

    public void show(View view, long durationMillis) {
        // The earlier view and its timer are cleared even when this call then returns early
        // without showing anything.
        dismiss();
        // Only an Activity context has a content frame to add to, so a view made from any other
        // context is not shown.
        if (!(view.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) view.getContext();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shown = view;
        // A duration of 0 still goes through the handler, so the view is removed on the next
        // main-loop pass rather than at once.
        handler.postDelayed(dismissTask, durationMillis);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }
}
