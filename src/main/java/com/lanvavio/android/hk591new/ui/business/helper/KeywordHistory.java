/*
 * Stores the keywords as one JSON array string in the business_search preferences. saveKeyword
 * reads it, moves or puts the keyword first, cuts the list to ten and writes it back. With a, b, c
 * saved, saving b gives b, a, c. Saving a new keyword when ten are kept drops the oldest.
 */
package com.lanvavio.android.hk591new.ui.business.helper;

import android.content.Context;
import android.text.TextUtils;

import com.valtavik.fast.utils.prefs.Prefs;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The business zone's searched keywords, kept on the device: newest first, each once, ten at most.
 */
public class KeywordHistory {
    private static final int MAX = 10;
    private static final String KEY = "business_keyword_history";

    private final Prefs prefs;

    public KeywordHistory(Context context) {
        prefs = new Prefs(context, "business_search");
    }

    /**
     * Each keyword as a map, the keyword under "keyword".
     */
    public ArrayList<HashMap<String, String>> getKeywords() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String keyword : keywords()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("keyword", keyword);
            list.add(item);
        }
        return list;
    }

    public void saveKeyword(String keyword) {
        // Only this check trims: the keyword is saved as given, so "a" and " a" are two entries.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        ArrayList<String> keywords = keywords();
        keywords.remove(keyword);
        keywords.add(0, keyword);
        while (keywords.size() > MAX) {
            keywords.remove(keywords.size() - 1);
        }
        prefs.putString(KEY, new JSONArray(keywords).toString());
    }

    public void clearKeywords() {
        prefs.remove(KEY);
    }

    private ArrayList<String> keywords() {
        ArrayList<String> list = new ArrayList<>();
        String saved = prefs.getString(KEY, "");
        // A stored value that fails to parse ends the read there, keeping what was read before it.
        // The next save writes that result back over the stored value.
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }
        }
        return list;
    }
}
