/*
 * Lazily creates one shared wrapper around the Prefs store that CacheManager.get returns for the
 * name "HouseRecordCache". getInstance is synchronized, so two threads making the first call still
 * get a single instance, and clear empties that whole store.
 */
package com.lanvavio.android.hk591new.ui.house.record.cache;

import com.valtavik.fast.utils.prefs.CacheManager;
import com.valtavik.fast.utils.prefs.Prefs;

/**
 * The house records kept in the "HouseRecordCache" preferences; the developer options' clear
 * button empties them with the app's other caches.
 */
public class HouseRecordCache {

    private static HouseRecordCache instance;

    private final Prefs prefs;

    private HouseRecordCache() {
        prefs = CacheManager.get("HouseRecordCache");
    }

    public static synchronized HouseRecordCache getInstance() {
        if (instance == null) {
            instance = new HouseRecordCache();
        }
        return instance;
    }

    public void clear() {
        prefs.clear();
    }
}
