/*
 * Null-tolerant readers for Bundle values. Each returns a fallback when the bundle is null, the
 * key is null or empty, or the key is absent; otherwise it returns whatever the Bundle holds for
 * that key.
 */
package com.lanvavio.android.hk591new.util;

import android.os.Bundle;
import android.text.TextUtils;

public class BundleUtil {

    /**
     * The fallback here is "", but a key that is present and maps to null gives null, not "".
     */
    public static String getString(Bundle bundle, String key) {
        String str = "";
        if (bundle!=null && !TextUtils.isEmpty(key)){
            if (bundle.containsKey(key)){
                str = bundle.getString(key);
            }
        }
        return str;
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        String str = defaultValue;
        if (bundle!=null && !TextUtils.isEmpty(key)){
            if (bundle.containsKey(key)){
                str = bundle.getString(key);
            }
        }
        return str;
    }

    /**
     * A present key always wins over defaultValue, so the result comes from Bundle.getInt even
     * when the caller's default was meant to apply.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        int num = defaultValue;
        if (bundle!=null && !TextUtils.isEmpty(key)){
            if (bundle.containsKey(key)){
                num = bundle.getInt(key);
            }
        }
        return num;
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        boolean b = defaultValue;
        if (bundle!=null && !TextUtils.isEmpty(key)){
            if (bundle.containsKey(key)){
                b = bundle.getBoolean(key);
            }
        }
        return b;
    }
}
