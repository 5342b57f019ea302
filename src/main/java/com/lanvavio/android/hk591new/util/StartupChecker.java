package com.lanvavio.android.hk591new.util;

import android.app.Activity;

/**
 * The start check of the places-around map: the same as {@link PlayServicesChecker#check}.
 */
public class StartupChecker {
    public static boolean isReady(Activity activity) {
        return PlayServicesChecker.check(activity);
    }
}
