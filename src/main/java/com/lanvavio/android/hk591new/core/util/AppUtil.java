/*
 * Stateless helpers reached through the single INSTANCE: a package lookup, a scan of running
 * processes and a window transition.
 */
package com.lanvavio.android.hk591new.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/** Whether another app is installed, whether this app is in the background, and the page exit animation. */
public class AppUtil {
    public static final AppUtil INSTANCE = new AppUtil();

    private AppUtil() {
    }

    /**
     * Installed means the package manager has info for the name. On Android 11 and later, a
     * package this app cannot see also reports false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when none of this app's processes is in the foreground. */
    public boolean isAppInBackground(Context context) {
        // No activity service, or no process list, counts as background.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package counts, so a separate process with a
            // suffixed name never keeps the app in the foreground.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }

    /** The closing page slides out to the right. */
    public void overrideExitAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
