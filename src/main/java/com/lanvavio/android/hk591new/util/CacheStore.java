/*
 * Typed wrapper over one private SharedPreferences file named by tableName. All writes go through
 * a single editor created in the constructor and are committed at once, so a value is stored by
 * the time a setter returns. Getters check contains first and fall back to -1, false, "" or the
 * caller's default when the key is absent.
 */
package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class CacheStore {

    private SharedPreferences prefs;
    /**
     * Shared by every setter and by clear. Each of those calls ends in commit, so no edit is left
     * pending between calls.
     */
    private SharedPreferences.Editor editor;

    public CacheStore(String tableName, Context context) {
        prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        editor = prefs.edit(); //生成可編輯內容
    }

    public void setInt(String key, int v) {
        if (prefs.contains(key))
            editor.remove(key);
        editor.putInt(key, v);
        // commit writes synchronously on the calling thread, and its success flag is ignored here.
        editor.commit();
    }

    public int getInt(String key) {
        // If the key was stored with another type, SharedPreferences throws ClassCastException
        // here rather than returning -1.
        if (prefs.contains(key))
            return prefs.getInt(key, -1);
        else
            return -1;
    }

    public int getInt(String key, int defValue) {
        if (prefs.contains(key))
            return prefs.getInt(key, defValue);
        else
            return defValue;
    }

    public void setBoolean(String key, boolean v) {
        if (prefs.contains(key))
            editor.remove(key);
        editor.putBoolean(key, v);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        if (prefs.contains(key))
            return prefs.getBoolean(key, false);
        else
            return false;
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (prefs.contains(key))
            return prefs.getBoolean(key, defValue);
        else
            return defValue;
    }

    public void setLong(String key, long v) {
        if (prefs.contains(key))
            editor.remove(key);
        editor.putLong(key, v);
        editor.commit();
    }

    public long getLong(String key) {
        if (prefs.contains(key))
            return prefs.getLong(key, -1);
        else
            return -1;
    }

    public long getLong(String key, long defValue) {
        if (prefs.contains(key))
            return prefs.getLong(key, defValue);
        else
            return defValue;
    }

    public void setString(String key, String v) {
        if (prefs.contains(key))
            editor.remove(key);
        editor.putString(key, v);
        editor.commit();
    }

    public String getString(String key) {
        if (prefs.contains(key))
            return prefs.getString(key, "");
        else
            return "";
    }

    public String getString(String key, String defValue) {
        if (prefs.contains(key))
            return prefs.getString(key, defValue);
        else
            return defValue;
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Removes every key in this preferences file, including keys written by other code or other
     * CacheStore instances with the same tableName.
     */
    public void clear() {
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }
}
