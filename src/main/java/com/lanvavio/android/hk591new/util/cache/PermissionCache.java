/*
 * Keeps boolean permission flags keyed by name in a CacheStore named PermissionCache, reached
 * through a lazily created singleton; setFlag writes them and getFlag reads them with a
 * caller-supplied default.
 */
package com.lanvavio.android.hk591new.util.cache;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;

public class PermissionCache {
    private static PermissionCache instance;
    private CacheStore cache;

    private PermissionCache() {
        cache = new CacheStore("PermissionCache", BaseApplication.getInstance());
    }

    public static PermissionCache getInstance() {
        if (instance == null) {
            instance = new PermissionCache();
        }
        return instance;
    }

    /**
     * 设置权限状态
     * @param flag 权限标志
     * @param value true代表允许 false代表禁止
     * */
    public void setFlag(String flag, boolean value) {
        // Null or empty flag names are ignored, so nothing is stored for them.
        if (!TextUtils.isEmpty(flag)) {
            cache.setBoolean(flag, value);
        }
    }

    /**
     * 获取权限状态
     * @param flag 权限标志
     * @param defValue 默认值
     *
     * @return 从未申请，返回默认值；从申请过，返回允许/禁止
     * */
    public boolean getFlag(String flag, boolean defValue) {
        if (!TextUtils.isEmpty(flag)) {
            // For a flag never set, the result is whatever CacheStore.getBoolean returns when
            // given defValue.
            return cache.getBoolean(flag, defValue);
        }
        // Null or empty names fall back to defValue, matching setFlag, which never stores them.
        return defValue;
    }
}
