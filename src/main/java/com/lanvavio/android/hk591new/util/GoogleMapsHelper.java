package com.lanvavio.android.hk591new.util;

import android.app.Activity;

/**
 * The start check of the map search: the same as {@link PlayServicesChecker#check}.
 */
public class GoogleMapsHelper {
    public static boolean checkGoogleMaps(Activity activity) {
        return PlayServicesChecker.check(activity);
    }
}
