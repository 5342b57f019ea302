/*
 * Keeps one Prefs per file name in a static map and creates each one lazily from the application
 * context. All the other accessors forward to get, so a name gives the same instance whichever
 * method asks for it.
 */
package com.valtavik.fast.utils.prefs;

import com.lanvavio.android.baselib.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the app's named preference files, one Prefs per name.
 */
public class CacheManager {

    private static final Map<String, Prefs> PREFS = new HashMap<>();

    /**
     * Synchronized so that two threads asking for a new name cannot both create a Prefs and store
     * it. The map is read and written only inside this method.
     */
    public static synchronized Prefs get(String name) {
        Prefs prefs = PREFS.get(name);
        if (prefs == null) {
            prefs = new Prefs(BaseApplication.getInstance().getApplicationContext(), name);
            PREFS.put(name, prefs);
        }
        return prefs;
    }

    public static Prefs getPrefs(String name) {
        return get(name);
    }

    public static Prefs getCache(String name) {
        return get(name);
    }

    public static Prefs getInstance(String name) {
        return get(name);
    }

    public static Prefs with(String name) {
        return get(name);
    }

    public static Prefs getSharedPreferences(String name) {
        return get(name);
    }
}
