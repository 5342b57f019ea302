package com.lanvavio.android.hk591new.util;

import android.content.Context;

/**
 * 尺寸換算。
 */
public class DisplayUtil {
    /**
     * dp 轉像素，四捨五入。
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
