/*
 * start records the wall-clock time. pause sends the time elapsed since then and resets it to 0.
 * So a pause with no start before it sends nothing, and a second pause does not send twice.
 */
package com.lanvavio.android.hk591new.ui.common.helper;

import android.app.Activity;

import com.lanvavio.android.hk591new.util.AnalyticsTracker;

/**
 * Times how long a screen is shown: start() when it has come up, pause() when it goes to the
 * background, which sends the time shown (ms) as a timing hit named after the screen's class.
 */
public class PageLifecycleHelper {

    private final Activity activity;
    private long startTime;

    public PageLifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void pause() {
        if (startTime > 0) {
            AnalyticsTracker.trackTiming("page_stay", activity.getClass().getSimpleName(),
                    System.currentTimeMillis() - startTime);
            startTime = 0;
        }
    }
}
