/*
 * Keeps one attached listener and the latest search text. Each request's callback checks both
 * before reporting, so answers that arrive after detach, or for text since replaced, are dropped.
 * The requests themselves are never cancelled. Both calls share data(), which accepts only a
 * status "1" response, and maps(), which turns each JSON object into a string map.
 */
package com.lanvavio.android.hk591new.ui.mvp.newhousesearch.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.view.NewHouseSearchListener;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新盤搜尋：attach 時載入熱門樓盤與標籤；search 以輸入的文字搜尋，只回調最後一次輸入的結果。
 */
public class NewHouseSearchPresenter {
    private NewHouseSearchListener listener;
    private String lastKeyword = "";

    /**
     * Hot names and labels are requested once per attach; the result reaches whichever listener is
     * attached when it arrives.
     */
    public void attach(final NewHouseSearchListener listener) {
        this.listener = listener;
        HttpRequestManager.getInstance().get(ApiUrls.NEW_HOUSE_HOT_SEARCH_URL, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject data = data(result);
                if (data != null && NewHouseSearchPresenter.this.listener != null) {
                    NewHouseSearchPresenter.this.listener.onRecommendLoaded(
                            maps(JsonUtils.getJsonArray(data, "names")), maps(JsonUtils.getJsonArray(data, "labels")));
                }
            }
        });
    }

    public void search(final String keyword, final NewHouseSearchListener listener) {
        // Set before the request, so a later search replaces it. Typing "ab" then "abc", an answer
        // for "ab" that arrives last is ignored.
        lastKeyword = keyword;
        // The text is trimmed and URL-encoded only for the request; lastKeyword keeps it as typed.
        HttpRequestManager.getInstance().get(ApiUrls.NEW_HOUSE_SEARCH_URL + "&keywords=" + Uri.encode(keyword.trim()),
                new ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        JSONObject data = data(result);
                        if (data == null || NewHouseSearchPresenter.this.listener == null || !keyword.equals(lastKeyword)) {
                            return;
                        }
                        // The result goes to the listener passed in, and only while some listener
                        // is attached.
                        listener.onSearchResult(JsonUtils.getString(data, "total"), maps(JsonUtils.getJsonArray(data, "items")));
                    }
                });
    }

    public void detach() {
        listener = null;
    }

    /**
     * Null for an empty body or any status but "1"; otherwise the data object.
     */
    private static JSONObject data(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject root = JsonUtils.toJsonObject(result);
        return "1".equals(JsonUtils.getString(root, "status")) ? JsonUtils.getJsonObject(root, "data") : null;
    }

    /** 每個物件的各欄轉成字串。 */
    private static ArrayList<HashMap<String, String>> maps(JSONArray array) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = JsonUtils.getJsonObjectAt(array, i);
            HashMap<String, String> map = new HashMap<>();
            for (java.util.Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, JsonUtils.getString(obj, key));
            }
            list.add(map);
        }
        return list;
    }
}
