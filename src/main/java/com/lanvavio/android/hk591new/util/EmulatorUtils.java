package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Emulator checks for the splash screen. The build check looks at the build properties that
 * emulator images carry; the device check looks at what an emulator lacks or reports.
 */
public class EmulatorUtils {

    /**
     * True when the build properties name an emulator image (generic or sdk builds, goldfish or
     * ranchu hardware).
     */
    public static boolean isEmulatorEnvironment() {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase();
        String product = String.valueOf(Build.PRODUCT).toLowerCase();
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator");
    }

    /**
     * True when the device reports the emulator's network operator "Android" or has no light
     * sensor.
     */
    public static boolean isEmulatorEnvironment(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName())) {
                return true;
            }
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        } catch (Exception e) {
            return false;
        }
    }
}
