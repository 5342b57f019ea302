/*
 * Static conversions from the context's display metrics; dipToPx does the work, and dip2px, dpToPx
 * and toPx only call it.
 */
package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px conversion and screen size, from the context's display metrics.
 */
public class DensityUtil {

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; e.g. 10.5dp at
        // density 2.625 is 27.56, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
