/*
 * Queries ActivityManager and PackageManager about tasks, processes and installed packages. It
 * also starts either MainActivity or the Play Store page. Most methods catch exceptions and return
 * a default (false, "" or nothing) instead of throwing, so callers get no error signal.
 * isMainProcess depends on getProcessName, and openInGooglePlay depends on isPackageListed.
 */
package com.lanvavio.android.hk591new.util

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.text.TextUtils
import android.widget.Toast

import com.lanvavio.android.hk591new.ui.main.MainActivity

object AppUtils {
    /**
     * Reads the top activity of the most recent task. If that activity belongs to another package,
     * it starts MainActivity in a new task. FLAG_ACTIVITY_NEW_TASK is required when the context is
     * not an Activity. An empty task list or a null top activity throws, and the catch below
     * swallows it, so nothing is launched.
     */
    fun launchMainIfBackground(context: Context) {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val top: ComponentName = am.getRunningTasks(1)[0].topActivity!!
            if (top.packageName != context.packageName) {
                context.startActivity(Intent(context, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Check if a package is installed on the device.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // getPackageInfo throws NameNotFoundException for a missing package. The exception is
            // caught and packageInfo stays null, so the method returns false.
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return packageInfo != null
    }

    /**
     * Check if the current process is the main process by comparing the
     * process name with the application's package name.
     */
    fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName(context)
        // If the process name cannot be found, the method assumes the main process and returns
        // true.
        if (TextUtils.isEmpty(processName)) {
            return true
        }
        // By default the main process is named after the package, while secondary processes
        // usually carry a suffix such as ":remote" and so compare unequal.
        return context.applicationInfo.packageName == processName
    }

    /**
     * Check if another app (not this app) is currently on top of the activity
     * stack. Returns true if the top activity belongs to a different app.
     */
    fun isOtherAppOnTop(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskInfos = am.getRunningTasks(1)
        // An empty task list means nothing is known to be on top, so the method returns false.
        if (taskInfos.isNotEmpty()) {
            val top: ComponentName = taskInfos[0].topActivity!!
            if (top.packageName != context.packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Open the given package's page in the Google Play Store app,
     * or show a toast if the store is not installed.
     */
    fun openInGooglePlay(context: Context, packageName: String) {
        // The check scans every installed package for the Play Store package rather than querying
        // a single one.
        if (isPackageListed(context, "com.android.vending")) {
            try {
                val intent = Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                // The explicit class name makes the Play Store app handle the link instead of a
                // browser or chooser. NEW_TASK is set because the context may not be an Activity,
                // and any failure to start is ignored.
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (ignored: Exception) {
            }
        } else {
            // If the store is not listed, a short toast is shown and no intent is sent.
            Toast.makeText(context, "請先下載安裝GooglePlay應用商店", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getProcessName(context: Context): String {
        try {
            val pid = Process.myPid()
            val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Walks the running processes to find the one whose pid matches this process. An
            // exception while listing them is caught, and the method falls through to "".
            for (appProcess in mActivityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        } catch (ignored: Exception) {
        }
        return ""
    }

    private fun isPackageListed(context: Context, packageName: String): Boolean {
        try {
            val packages = ArrayList<String>()
            // Builds a list of every installed package name and checks it for membership. Any
            // PackageManager exception makes the result false.
            val list = context.packageManager.getInstalledPackages(0)
            if (list != null) {
                for (pi in list) {
                    packages.add(pi.packageName)
                }
            }
            return packages.contains(packageName)
        } catch (ignored: Exception) {
            return false
        }
    }
}
