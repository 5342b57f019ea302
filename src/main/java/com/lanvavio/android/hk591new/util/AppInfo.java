/*
 * A lazily created singleton that reads the package version and screen size once, when it is
 * created, and keeps them in final fields. The API version string, the system description and the
 * user agent are built from those fields and Build on each call. The screen size is therefore the
 * one at first use, and a later rotation or display change doesn't change it.
 */
package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanvavio.android.baselib.base.BaseApplication;

/**
 * The installed app's version and the device's screen and system, read once from the
 * application that BaseApplication holds.
 */
public class AppInfo {

    private static AppInfo instance;

    private final String versionName;
    private final int versionCode;
    private final int screenWidth;
    private final int screenHeight;

    private AppInfo(Context context) {
        String name = "";
        int code = 0;
        try {
            // Flags 0 asks only for the basic package info.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                name = info.versionName;
            }
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // an unknown package keeps the empty version
        }
        versionName = name;
        versionCode = code;
        // Pixel sizes are in the orientation current at creation, e.g. 1080 wide and 1920 high in
        // portrait.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo(BaseApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * The version the API parameters carry: the version name.
     */
    public String getVersion() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Screen size in pixels as "widthxheight", e.g. "1080x1920".
     */
    public String getSize() {
        return screenWidth + "x" + screenHeight;
    }

    /**
     * The same string as getSize.
     */
    public String getScreenSize() {
        return getSize();
    }

    /**
     * Platform, release, SDK level, maker, model and app version, joined by "/".
     */
    public String getSystemInfo() {
        return "android/" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "/" + Build.MANUFACTURER
                + "/" + Build.MODEL + "/" + versionName;
    }

    /**
     * The app's agent string: app version, then the system's.
     */
    public String getUserAgent() {
        // The system's http.agent property is appended after a space, or left out when unset, e.g.
        // "hk591new/3.2 (Android 13; model)" followed by the system agent.
        String agent = System.getProperty("http.agent");
        return "hk591new/" + versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
                + (agent == null ? "" : " " + agent);
    }
}
