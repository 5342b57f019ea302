/*
 * Checks runtime permissions against the application instance that BaseApplication hands out.
 * isGranted loops over the given names, and the other two methods only forward to it.
 */
package com.valtavik.fast.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lanvavio.android.baselib.base.BaseApplication;

/**
 * Whether the app holds a runtime permission.
 */
public class PermissionUtils {

    /**
     * Stops at the first permission that is not granted. With no arguments the loop never runs, so
     * the result is true.
     */
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(String... permissions) {
        return isGranted(permissions);
    }

    public static boolean checkPermission(String... permissions) {
        return isGranted(permissions);
    }
}
