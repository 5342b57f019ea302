/*
 * Decides, each time a list screen resumes, whether to show the notification prompt. It returns
 * early when the activity is finishing, when notifications are on, or when the last prompt for
 * this type was less than a week ago. Otherwise it stores the current time in the "list_popup"
 * preferences before showing the dialog.
 */
package com.lanvavio.android.hk591new.ui.popup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanvavio.android.hk591new.ui.fragment.NotificationPopupDialog2;

/**
 * Asks a list screen's user to turn notifications on: when the screen comes back to the front
 * with the app's notifications off, NotificationPopupDialog2 shows, at most once a week for each
 * kind of screen (type: 1 rent, 2 sale).
 */
public class PopupHelper {

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the L makes the product long arithmetic.
     */
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final FragmentActivity activity;
    private final int type;

    public PopupHelper(FragmentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void resume() {
        if (activity.isFinishing() || NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("list_popup", Context.MODE_PRIVATE);
        // Each type has its own key, so rent and sale screens are timed apart.
        String key = "notification_popup_" + type;
        long now = System.currentTimeMillis();
        // A missing key reads as 0, so the first resume with notifications off always prompts.
        // After a prompt at time T, the next can come no earlier than T + 604,800,000.
        if (now - prefs.getLong(key, 0L) < WEEK_MILLIS) {
            return;
        }
        // The time is saved before the dialog shows, so the week starts even if the dialog is
        // never answered.
        prefs.edit().putLong(key, now).apply();
        NotificationPopupDialog2 dialog = new NotificationPopupDialog2();
        // Not cancelable, so back presses and outside taps do not close it.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "notification_popup");
    }
}
