/*
 * True only when the calling thread's looper is the main looper.
 */
package com.valtavik.fast.utils;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
