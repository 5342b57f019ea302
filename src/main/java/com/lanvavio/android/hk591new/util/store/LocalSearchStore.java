/*
 * One JSON array of objects is kept as a string in private SharedPreferences. Every call parses it
 * afresh through searches(); save rewrites the whole array, and latest reads its last entry.
 * Writes go through apply(), so they reach disk later but the next read in this process already
 * sees them.
 */
package com.lanvavio.android.hk591new.util.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvavio.android.hk591new.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The sale list's saved searches, kept on the device: each one the conditions of the filter bar
 * (area, price, type and more options) under the names of the list's "apply conditions" extras.
 * Up to MAX_COUNT are kept, the newest last; the flag tells whether the hint pointing at the saved
 * searches was shown.
 */
public class LocalSearchStore {

    private static final String PREFS = "sale_search_store";
    private static final String KEY_SEARCHES = "searches";
    private static final String KEY_HINT_SHOWN = "hint_shown";
    private static final int MAX_COUNT = 10;

    private static LocalSearchStore instance;
    private final SharedPreferences prefs;

    private LocalSearchStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LocalSearchStore getInstance() {
        if (instance == null) {
            instance = new LocalSearchStore(BaseApplication.getInstance());
        }
        return instance;
    }

    public int count() {
        return searches().length();
    }

    public boolean isHintShown() {
        return prefs.getBoolean(KEY_HINT_SHOWN, false);
    }

    public void setHintShown(boolean shown) {
        prefs.edit().putBoolean(KEY_HINT_SHOWN, shown).apply();
    }

    /** Keeps the conditions as the newest saved search; the oldest goes past MAX_COUNT. */
    public void save(Map<String, String> conditions) {
        JSONArray list = searches();
        JSONArray kept = new JSONArray();
        // Starts late enough to keep at most MAX_COUNT - 1 old entries: with 10 stored, i runs
        // 1..9 and drops the oldest, and the new entry makes 10 again; with 3 stored, all 3 stay
        // and the total becomes 4.
        for (int i = Math.max(0, list.length() - MAX_COUNT + 1); i < list.length(); i++) {
            kept.put(list.optJSONObject(i));
        }
        kept.put(new JSONObject(conditions));
        prefs.edit().putString(KEY_SEARCHES, kept.toString()).apply();
    }

    /** The newest saved search, or an empty map when none is saved. */
    public HashMap<String, String> latest() {
        HashMap<String, String> conditions = new HashMap<>();
        JSONArray list = searches();
        if (list.length() > 0) {
            JSONObject item = list.optJSONObject(list.length() - 1);
            if (item != null) {
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns a value that is not a string into its text form, so every
                    // value comes back as a String.
                    conditions.put(key, item.optString(key));
                }
            }
        }
        return conditions;
    }

    private JSONArray searches() {
        try {
            // When nothing has been saved yet, the stored text reads as "[]", an empty list.
            return new JSONArray(prefs.getString(KEY_SEARCHES, "[]"));
        } catch (JSONException e) {
            // Unparsable text counts as no searches, so count() gives 0 and the next save writes
            // only its new entry.
            return new JSONArray();
        }
    }
}
