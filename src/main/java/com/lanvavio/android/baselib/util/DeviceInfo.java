/*
 * Holds package info, display metrics and the telephony service as a single instance, built from
 * the BaseApplication context on the first getInstance call. getUniqueId returns an id stored in
 * SharedPrefs under sys_app_id. On the first call it creates that id and commits it, so later
 * calls return the same value.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvavio.android.baselib.base.BaseApplication;

import java.io.Serializable;
import java.util.UUID;

public class DeviceInfo implements Serializable {
  private static DeviceInfo instance;
  private PackageInfo packageInfo;
  private TelephonyManager telephonyManager;
  private DisplayMetrics displayMetrics;
  private static Context appContext;
  private static String appIdKey = "sys_app_id";

  private DeviceInfo() {
    init();
  }

  public synchronized static DeviceInfo getInstance() {
    if (instance == null) {
      // appContext must be set before the constructor runs, because init reads it.
      appContext = BaseApplication.getInstance().getApplicationContext();
      instance = new DeviceInfo();
    }
    return instance;
  }

  private void setPackageInfo(PackageInfo info) {
    this.packageInfo = info;
  }

  private void setTelephonyManager(TelephonyManager telephonyManager) {
    this.telephonyManager = telephonyManager;
  }

  private void setDisplayMetrics(DisplayMetrics displayMetrics) {
    this.displayMetrics = displayMetrics;
  }

  private void init() {
    setDisplayMetrics(appContext.getResources().getDisplayMetrics());

    PackageInfo info = null;
    try {
      info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
        0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace(System.err);
    }
    // If the lookup fails, an empty PackageInfo is stored, so packageInfo is never null.
    if (info == null) {
      info = new PackageInfo();
    }

    setPackageInfo(info);
    setTelephonyManager((TelephonyManager) appContext
      .getSystemService(Context.TELEPHONY_SERVICE));
  }

  public String getDeviceId() {
    // Returns null when the telephony service is absent or when reading the id throws
    // SecurityException because the permission is missing.
    if (telephonyManager == null) {
      return null;
    }
    try {
      return telephonyManager.getDeviceId();
    } catch (SecurityException e) {
      return null;
    }
  }

  /**
   * 获取随机UUID
   */
  public String randomUuid() {
    String uuid = UUID.randomUUID().toString();
    return uuid;
  }

  /**
   * 获取Android Id
   */
  public String getAndroidId() {
    return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * 获取应用id
   */
  public String getUniqueId() {
    SharedPrefs prefs = new SharedPrefs(appContext);
    String uuid = prefs.getString(appIdKey, "");
    // A stored value that is empty or made only of spaces, tabs, CR or LF counts as absent and
    // gets replaced.
    if (StringUtils.isBlank(uuid)) {
      // Sources are tried in order: first the telephony device id, then a freshly generated random
      // UUID. Whatever is chosen is written and committed at once.
      if (getDeviceId() != null && !getDeviceId().equals("")) {
        uuid = getDeviceId();
      } else if (randomUuid() != null && !randomUuid().equals("")) {
        uuid = randomUuid();
      } else if (getAndroidId() != null && !getAndroidId().equals("")) {
        uuid = getAndroidId();
      } else if ("9774d56d682e549c".equals(uuid)) {
      }
      prefs.putString(appIdKey, uuid);
      prefs.commit();
    }
    return uuid;
  }
}
