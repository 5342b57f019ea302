/*
 * Persists a list of non-empty message strings in a CacheStore named ContactsMsgCache behind a
 * lazily created singleton. saveMessages replaces the whole stored set and loadMessages reads
 * every String value back.
 */
package com.lanvavio.android.hk591new.util.cache;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;

import java.util.ArrayList;

public class ContactsMessageCache {
    private static ContactsMessageCache instance;
    private CacheStore cache;

    public static ContactsMessageCache getInstance() {
        if (instance == null) {
            instance = new ContactsMessageCache();
        }
        return instance;
    }

    private ContactsMessageCache() {
        cache = new CacheStore("ContactsMsgCache", BaseApplication.getInstance());
    }

    synchronized public void saveMessages(ArrayList<String> messages) {
        // A null list leaves the stored messages untouched, while an empty list clears them.
        if (messages == null) return;

        cache.clear();
        for (int i = 0; i < messages.size(); i++) {
            String message = messages.get(i);
            if (!TextUtils.isEmpty(message)) {
                // Keys use the original index, so skipped empty entries leave gaps: the list a,
                // "", b stores key_0 and key_2.
                cache.setString("key_" + i, message);
            }
        }
    }

    synchronized public ArrayList<String> loadMessages() {
        ArrayList<String> loadMessages = new ArrayList<>();
        // Values come from getAll() without sorting by key, so this code imposes no order on the
        // result.
        for (Object obj : cache.getAll().values()) {
            if (obj != null && obj instanceof String) {
                loadMessages.add((String) obj);
            }
        }
        return loadMessages;
    }
}
