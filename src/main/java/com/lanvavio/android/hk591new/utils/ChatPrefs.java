/*
 * A thin CacheStore subclass: put is overloaded so that a String goes to setString and a boolean
 * to setBoolean, under the table name the caller passes.
 */
package com.lanvavio.android.hk591new.utils;

import android.content.Context;

import com.lanvavio.android.hk591new.util.CacheStore;

/**
 * The chat store ("hk_591_chat") as the chat list writes it: put by value type.
 */
public class ChatPrefs extends CacheStore {

    public ChatPrefs(String tableName, Context context) {
        super(tableName, context);
    }

    public void put(String key, String value) {
        setString(key, value);
    }

    public void put(String key, boolean value) {
        setBoolean(key, value);
    }
}
