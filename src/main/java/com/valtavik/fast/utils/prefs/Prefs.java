/*
 * Wraps one private SharedPreferences file. The getters fall back to a default, and each writer
 * opens its own editor and calls apply. put, putValue and getValue only forward to the string
 * methods.
 */
package com.valtavik.fast.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named private preferences file. Every write is applied at once.
 */
public class Prefs {

    private final SharedPreferences preferences;

    public Prefs(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as the empty string, not null, so callers cannot tell an absent key
        // from a stored empty value.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getValue(String key, String def) {
        return getString(key, def);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value. Each put commits separately, so several puts are
        // never grouped into one edit.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
