/*
 * Stores the keywords as one JSON array string under prefsKey and reads the whole array back on
 * every call, so no in-memory copy can go stale. addHistory rewrites the array with the keyword
 * moved to the front and the tail cut to MAX. getHistory wraps each keyword in a one-entry map.
 */
package com.lanvavio.android.hk591new.ui.mvp.newhousesearch.model;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.valtavik.fast.utils.prefs.Prefs;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新盤搜尋的歷史關鍵詞：最新的在前，同一關鍵詞只留一次，最多十個。
 */
public class SearchHistoryManager {
    private static final int MAX = 10;
    private static final SearchHistoryManager INSTANCE = new SearchHistoryManager("new_house_search_history");
    private final String prefsKey;

    /** key names this history's entry in the prefs, so each search screen keeps its own. */
    protected SearchHistoryManager(String key) {
        prefsKey = key;
    }

    public static SearchHistoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * 每個歷史關鍵詞作為一個 map，關鍵詞放在 key 之下。
     */
    public ArrayList<HashMap<String, String>> getHistory(String key) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String keyword : keywords()) {
            HashMap<String, String> item = new HashMap<>();
            item.put(key, keyword);
            list.add(item);
        }
        return list;
    }

    public void addHistory(String keyword) {
        // Null and blank keywords are dropped; others are stored as given, untrimmed.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        ArrayList<String> keywords = keywords();
        // Removing an equal entry first keeps each keyword once: adding "b" to ["a","b","c"] gives
        // ["b","a","c"]. The match is exact and case-sensitive.
        keywords.remove(keyword);
        keywords.add(0, keyword);
        // With ten saved, an eleventh new keyword pushes the oldest off the end.
        while (keywords.size() > MAX) {
            keywords.remove(keywords.size() - 1);
        }
        prefs().putString(prefsKey, new JSONArray(keywords).toString());
    }

    public void clearHistory() {
        prefs().remove(prefsKey);
    }

    private ArrayList<String> keywords() {
        ArrayList<String> list = new ArrayList<>();
        String saved = prefs().getString(prefsKey, "");
        if (!TextUtils.isEmpty(saved)) {
            // Text that isn't an array gives an empty list. A failure part way through keeps the
            // keywords read before it.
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

    private static Prefs prefs() {
        return new Prefs(BaseApplication.getAppContext(), "new_house_search");
    }
}
