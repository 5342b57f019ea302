/*
 * Fetches pages over the network and feeds each response through deliver. deliver turns it into
 * the AdListCallback steps and reports whether it was a status "1" answer. Only a good answer for
 * page 1 is written to the store, so an error never overwrites a saved first page. loadFirstPage
 * replays the stored text through the same deliver path. release only stops callbacks; requests
 * already sent still complete.
 */
package com.lanvavio.android.hk591new.ui.newhouse.ad.data;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.newhouse.ad.callback.AdListCallback;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.valtavik.fast.utils.prefs.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 載入新盤廣告列表。每種列表（type）的第一頁會存起來，下次進入時先以存下的第一頁顯示。
 * release 之後到達的回應不再回調。
 */
public class NewHouseAdLoader {
    private static final String CACHE_NAME = "new_house_ad";

    /**
     * Set by release and never cleared, so a released loader stays silent for good.
     */
    private boolean released;

    /**
     * 以存下的第一頁回調 onSuccess；沒有存下的內容時不回調。
     */
    public void loadFirstPage(String type, AdListCallback callback) {
        // Replayed as page 1 with no onStart and no request; a stored empty list still triggers
        // onEmpty.
        String cached = cache().getString(cacheKey(type), "");
        if (!TextUtils.isEmpty(cached)) {
            deliver(1, cached, callback);
        }
    }

    /**
     * 請求 url 的第 page 頁（type 為列表種類）；第一頁的回應會存起來。
     */
    public void loadPage(final int page, String url, final String type, final AdListCallback callback) {
        callback.onStart(page);
        String pageUrl = url + "&type=" + type + "&page=" + page;
        HttpRequestManager.getInstance().get(pageUrl, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                // A released loader drops the answer before deliver, so nothing is called back and
                // nothing is stored.
                if (released) {
                    return;
                }
                if (deliver(page, result, callback) && page == 1) {
                    cache().putString(cacheKey(type), result);
                }
            }
        });
    }

    public void release() {
        released = true;
    }

    /**
     * status 為 1 的回應回調 onSuccess（空列表再回調 onEmpty），其他回應 onError，沒有回應 onFail；
     * 之後都回調 onFinish。
     */
    private boolean deliver(int page, String response, AdListCallback callback) {
        if (TextUtils.isEmpty(response)) {
            callback.onFail(page);
            callback.onFinish(page);
            return false;
        }
        JSONObject root = JsonUtils.toJsonObject(response);
        boolean ok = root != null && "1".equals(JsonUtils.getString(root, "status"));
        if (ok) {
            JSONObject data = JsonUtils.getJsonObject(root, "data");
            JSONArray items = JsonUtils.getJsonArray(data, "items");
            List<NewHouseAd> ads = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                ads.add(NewHouseAd.fromJson(JsonUtils.getJsonObjectAt(items, i)));
            }
            // A records value that is missing or not a whole number leaves total at 0.
            int total = 0;
            try {
                total = Integer.parseInt(JsonUtils.getString(data, "records"));
            } catch (NumberFormatException ignored) {
            }
            callback.onSuccess(page, ads, total, data);
            // An empty page gets onSuccess first, then onEmpty, and still counts as ok, so an
            // empty first page is stored too.
            if (ads.isEmpty()) {
                callback.onEmpty(page);
            }
        } else {
            callback.onError(page);
        }
        callback.onFinish(page);
        return ok;
    }

    private static String cacheKey(String type) {
        // For type "2" the key is ad_list_2, so each list type keeps one stored page.
        return "ad_list_" + type;
    }

    private static Prefs cache() {
        return new Prefs(BaseApplication.getAppContext(), CACHE_NAME);
    }
}
