/*
 * Reads the system Resources' display metrics again on every call, so the values follow the
 * current configuration. The dp/px conversions scale by density, then add 0.5 before the int cast
 * so positive results round to the nearest pixel.
 */
package com.valtavik.fast.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversion from the display's metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // With density 2.75, 10dp is 27.5 + 0.5 = 28.0, which casts to 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(float px) {
        // At density 2.75, 28 px is 10.18 dp, plus 0.5 gives 10.68, which casts to 10.
        return (int) (px / metrics().density + 0.5f);
    }

    /** The system's status bar height in px, 0 when the system names none. */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // getIdentifier returns 0 when the system has no such resource, which is why the id is
        // tested before the size is read.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
