package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Removes the signed-in account's keys from the app's preference file ("hk591new").
 */
public class SessionCleaner {

    private static SessionCleaner instance;

    private final SharedPreferences prefs;

    public static synchronized SessionCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new SessionCleaner(context.getApplicationContext());
        }
        return instance;
    }

    private SessionCleaner(Context context) {
        prefs = context.getSharedPreferences("hk591new", Context.MODE_PRIVATE);
    }

    public void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
