/*
 * A lazily created singleton whose clear empties ImageLoader's memory cache.
 */
package com.lanvavio.android.hk591new.util;

/**
 * The app's in-memory caches, emptied when an English screen is destroyed: the image loader's
 * memory cache.
 */
public class AppCacheManager {

    private static AppCacheManager instance;

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized AppCacheManager getInstance() {
        if (instance == null) {
            instance = new AppCacheManager();
        }
        return instance;
    }

    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
