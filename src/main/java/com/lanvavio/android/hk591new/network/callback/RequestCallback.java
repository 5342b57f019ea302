/*
 * Background work for ApiClient2.execute: the map built off the main thread, then received on it,
 * or null if loading threw.
 */
package com.lanvavio.android.hk591new.network.callback;

import java.util.HashMap;

/**
 * Work run by ApiClient2.execute: loadInBackground runs off the main thread and its map is
 * handed to onResult on the main thread.
 */
public interface RequestCallback {
    HashMap<String, String> loadInBackground();

    void onResult(HashMap<String, String> data);
}
