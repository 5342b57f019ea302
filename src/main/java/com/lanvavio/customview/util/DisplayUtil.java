/*
 * Converts dp and sp values to whole pixels with the context's display metrics, rounding to the
 * nearest pixel.
 */
package com.lanvavio.customview.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * The custom views' sizes in pixels from density-independent and scaled units.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        // Unlike dp, sp also scales with the user's font size setting.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
