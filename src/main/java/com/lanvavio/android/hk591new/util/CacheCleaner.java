/*
 * Clears Glide's image caches: the memory cache on demand, and the disk cache at most once per
 * seven days, judged by a timestamp kept in a CacheStore. A single instance, created lazily, owns
 * that store, and clearCacheIfExpired reads and rewrites its "time" entry. Both methods report
 * through their boolean result whether a clear was started, and both catch exceptions, print them
 * and return false.
 */
package com.lanvavio.android.hk591new.util;

import android.os.Looper;

import com.lanvavio.android.hk591new.GlideApp;
import com.lanvavio.android.hk591new.base.BaseApplication;

public class CacheCleaner {

    private static CacheCleaner instance;
    private CacheStore cacheTimeStore; // 用于保存上次清理Glide缓存的时间

    public static CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    private CacheCleaner() {
        // Built from the application instance, so BaseApplication must exist before the first
        // getInstance call.
        cacheTimeStore = new CacheStore("GlideCacheTime", BaseApplication.getInstance());
    }

    /**
     * 根据当前的生命期获取glide.clearMemory clearDiskCache不能在UI线程里面执行.
     */
    public boolean clearGlideCache() {

        try {
            // Only the main thread clears memory; a call from any other thread, or with no
            // application instance, does nothing and returns false.
            if (android.os.Looper.myLooper() == Looper.getMainLooper()) {
                if (BaseApplication.getInstance() != null) {
                    GlideApp.getRequestManager(BaseApplication.getInstance()).clearMemory();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 缓存过期自动任务
     */
    public boolean clearCacheIfExpired() {
        long lastTime;
        try {
            // The threshold is 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in
            // an int; e.g. a stored time eight days old passes, while six days old returns false.
            if (cacheTimeStore != null
                    && System.currentTimeMillis() - (lastTime = cacheTimeStore.getLong("time")) > 1000 * 60 * 60 * 24 * 7) {
                // 存储清理时间
                cacheTimeStore.setLong("time", System.currentTimeMillis());
                // 清除glide缓存
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Glide's disk clear must not run on the main thread, so from there it goes to
                    // a new thread; the timestamp was written first, so a clear that fails is not
                    // retried for another week.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplication.getInstance() != null) {
                                GlideApp.getRequestManager(BaseApplication.getInstance()).clearDiskCache();
                            }
                        }
                    }).start();
                } else {
                    if (BaseApplication.getInstance() != null) {
                        GlideApp.getRequestManager(BaseApplication.getInstance()).clearDiskCache();
                    }
                }
                // True means the clear was started; when called from the main thread it may still
                // be running in the background.
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
