/*
 * Gathers device and app identity data in one process-wide instance: the constructor reads display
 * metrics, this package's PackageInfo and the telephony service once, and the getters read from
 * those cached objects or from secure settings. getOrCreateAppId ties them together: it returns an
 * id stored through SpUtils under a fixed key. On first use it picks the id from the device id or
 * a random UUID and persists it, so later calls return the same value.
 */
package com.android.baselib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvavio.android.hk591new.util.StringUtils;

import java.io.Serializable;
import java.util.UUID;

public class DeviceInfo implements Serializable {

    private DisplayMetrics displayMetrics;
    private TelephonyManager telephonyManager;
    private PackageInfo packageInfo;

    private static String appIdKey = "sys_app_id";
    private Context context;
    private static DeviceInfo instance = null;

    private DeviceInfo(Context context) {
        this.context = context;
        init();
    }

    /**
     * Synchronized so two threads can't both see null and build separate instances; the context
     * passed on later calls is ignored because only the first one is stored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    private void setTelephonyManager(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    private void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    private void init() {

        setDisplayMetrics(context.getResources().getDisplayMetrics());

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // A failed lookup leaves packageInfo null, so an empty PackageInfo is stored instead and
        // getAppVersion does not throw; its versionName is null and its versionCode is 0.
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
        }

        setPackageInfo(packageInfo);

        setTelephonyManager((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * 获取App版本号,注意这里名称生成规则
     *
     * @return String
     */
    public String getAppVersion() {
        // Joins name and code with a dot; for example, versionName "2.1" and versionCode 7 give
        // "2.1.7".
        return packageInfo.versionName + "." + packageInfo.versionCode;
    }

    /**
     * 设备序列号
     *
     * @return String
     */
    public String getDeviceId() {
        // Can be null, for example when the telephony service reports no id or may not be read.
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 生成唯一id
     *
     * @return String
     */
    public String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取设备android_id
     *
     * @return String
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取应用id
     *
     * @return String
     */
    public String getOrCreateAppId() {
        // The empty default makes a missing key read as ""; only a missing or empty stored value
        // makes the method pick and save a new id.
        String value = (String) SpUtils.getValue(context, appIdKey, "");
        if (StringUtils.isEmpty(value)) {
            if (getDeviceId() != null && !getDeviceId().equals("")) {
                value = getDeviceId();
            } else if (generateUuid() != null && !generateUuid().equals("")) {
                value = generateUuid();
            } else if (getAndroidId() != null && !getAndroidId().equals("")) {
                value = getAndroidId();
            } else {
                if ("9774d56d682e549c".equals(value)) {

                }
            }

            SpUtils.putValue(context, appIdKey, value);
        }

        return value;
    }

}
