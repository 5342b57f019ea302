/*
 * Remembers, per house id, whether something has already been sent, as a boolean in a CacheStore
 * named HouseSendCache, reached through a lazily created singleton.
 */
package com.lanvavio.android.hk591new.util.cache;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;

public class HouseSendCache {
    private static HouseSendCache instance;
    private CacheStore cache;

    public static HouseSendCache getInstance() {
        if (instance == null) {
            instance = new HouseSendCache();
        }
        return instance;
    }

    private HouseSendCache() {
        cache = new CacheStore("HouseSendCache", BaseApplication.getInstance());
    }

    /**
     * 判断是否已经发过指定相关内容
     * @param houseId 房产标识
     *
     * @return <b>true</b> 已发过, <b>false</b> 未发
     * */
    public boolean isSent(String houseId) {
        // A null or empty id reports not sent without reading the store.
        if (!TextUtils.isEmpty(houseId)) {
            return cache.getBoolean(houseId, false);
        }
        return false;
    }

    /**
     * 计入相关讯息已发的标志
     * */
    public void markSent(String houseId) {
        // Unlike isSent, this writes without an empty check, so an entry under an empty id is
        // never reported by isSent.
        cache.setBoolean(houseId, true);
    }
}
