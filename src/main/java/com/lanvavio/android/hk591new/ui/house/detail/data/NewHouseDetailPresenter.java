/*
 * Each load method sends one request through HttpRequestManager and gives the answer to its own
 * callback type. All of them pass the raw text through data(), which yields the "data" object or
 * null, and all check destroyed when the answer arrives. The methods do not depend on each other
 * and may be called in any order or more than once. Only loadDetail writes to DetailCache, so a
 * second loadDetail for the same id can show the kept copy at once.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.house.detail.cache.DetailCache;
import com.lanvavio.android.hk591new.ui.house.detail.callback.DetailCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.DiscountCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.ExtraCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.NearbyCallback;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a new home's page from the server: the detail (the kept copy first, when there is one), the
 * facilities around it, the pop-up ad and its news, and the price under a chosen payment plan. An
 * answer counts only with status "1"; after destroy() no answer reaches its callback.
 */
public class NewHouseDetailPresenter {
    /**
     * Set once by destroy and never cleared, so the presenter cannot be used again afterwards.
     */
    private boolean destroyed = false;

    public void loadDetail(final String id, final DetailCallback callback) {
        // A null callback ends the call before the cache lookup and the request, so nothing is
        // sent.
        if (callback == null) {
            return;
        }
        callback.onLoading(id, true);
        NewHouseDetail cached = DetailCache.get(id);
        if (cached != null) {
            // The kept copy is shown with true, but the request still goes out. So onLoaded can
            // come twice for one id, first with true and then with false.
            callback.onLoaded(id, cached, true);
        }
        HttpRequestManager.getInstance().get(ApiUrls.NEW_HOUSE_DETAIL_URL + "&id=" + id, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (destroyed) {
                    return;
                }
                JSONObject data = data(result);
                if (data != null) {
                    NewHouseDetail detail = NewHouseDetail.fromJson(data);
                    // Replaces the kept copy for this id, so the next loadDetail shows this answer
                    // first.
                    DetailCache.put(id, detail);
                    callback.onLoaded(id, detail, false);
                }
                // Runs for every answer that arrives before destroy, including one that data()
                // rejects. This lets the page end its loading state even when no fresh onLoaded
                // came.
                callback.onComplete(id);
            }
        });
    }

    public void loadNearby(final String id, final NearbyCallback callback) {
        HttpRequestManager.getInstance().get(ApiUrls.NEW_HOUSE_NEARBY_URL + "&id=" + id, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject data = data(result);
                // The callback is checked only here, after the request was already sent.
                if (destroyed || data == null || callback == null) {
                    return;
                }
                // Maps each facility kind to its names in server order:
                // {"facilities":{"k":["a","b"]}} gives k to [a, b], and no facilities key gives an
                // empty map.
                HashMap<String, List<String>> facilities = new HashMap<>();
                JSONObject kinds = data.optJSONObject("facilities");
                if (kinds != null) {
                    Iterator<String> keys = kinds.keys();
                    while (keys.hasNext()) {
                        String kind = keys.next();
                        List<String> names = new ArrayList<>();
                        // A kind whose value is not an array still gets an entry, with an empty
                        // list.
                        JSONArray array = kinds.optJSONArray(kind);
                        for (int i = 0; array != null && i < array.length(); i++) {
                            names.add(array.optString(i, ""));
                        }
                        facilities.put(kind, names);
                    }
                }
                callback.onNearbyLoaded(id, facilities, JsonUtils.getString(data, "school_net"),
                        JsonUtils.getString(data, "mtr"));
            }
        });
    }

    /** The pop-up ad (only when the server has one) and the first news of the home. */
    public void loadExtras(String id, final ExtraCallback callback) {
        HttpRequestManager.getInstance().get(ApiUrls.NEW_HOUSE_POPUP_AD_URL + "&id=" + id, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject data = data(result);
                // An ad without a non-empty img is dropped, and onAdLoaded is not called at all.
                if (destroyed || data == null || callback == null || TextUtils.isEmpty(JsonUtils.getString(data, "img"))) {
                    return;
                }
                HashMap<String, String> ad = new HashMap<>();
                // Copies every top-level key of data as text, so the page can read any field the
                // ad carries.
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ad.put(key, JsonUtils.getString(data, key));
                }
                callback.onAdLoaded(ad);
            }
        });
        // Sent together with the ad request, with no order between the two answers. It asks only
        // for the first page of three items, and the id goes as nh_id.
        HttpRequestManager.getInstance().get(ApiUrls.NEW_HOUSE_NEWS_LIST_URL + "&nh_id=" + id + "&page=1&limit=3",
                new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject data = data(result);
                if (destroyed || data == null || callback == null) {
                    return;
                }
                List<EstateNewsItem> news = new ArrayList<>();
                JSONArray array = data.optJSONArray("news_list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    EstateNewsItem item = new EstateNewsItem();
                    item.setId(JsonUtils.getString(object, "id"));
                    item.setCoverImg(JsonUtils.getString(object, "cover_img"));
                    item.setTitle(JsonUtils.getString(object, "title"));
                    item.setPostTime(JsonUtils.getString(object, "posttime"));
                    item.setBrowseNum(JsonUtils.getString(object, "browsenum"));
                    news.add(item);
                }
                // Called even with an empty list when news_list is missing; the block's title
                // comes from data.
                callback.onNewsLoaded(news, JsonUtils.getString(data, "title"));
            }
        });
    }

    /** The price of the home under the payment plan payId with the discounts discountIds. */
    public void loadDiscount(String id, String payId, List<String> discountIds, final DiscountCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Sent as a POST form; "" + id turns a null id or payId into the text "null".
        params.put("id", "" + id);
        params.put("pay_id", "" + payId);
        // Discount ids are joined by commas, so [3, 7] gives "3,7"; a null list sends an empty
        // value.
        params.put("discount_id", discountIds == null ? "" : TextUtils.join(",", discountIds));
        HttpRequestManager.getInstance().post(ApiUrls.NEW_HOUSE_DISCOUNT_URL, params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject data = data(result);
                if (destroyed || data == null || callback == null) {
                    return;
                }
                // Each InfoItem is read from its own object, which is null when that key is
                // missing; the last argument is always true here.
                callback.onDiscountLoaded(InfoItem.fromJson(data.optJSONObject("discount")),
                        InfoItem.fromJson(data.optJSONObject("extra_discount")),
                        InfoItem.fromJson(data.optJSONObject("final_price")),
                        InfoItem.fromJson(data.optJSONObject("free_send")), true);
            }
        });
    }

    public void destroy() {
        // Requests already sent are not stopped; their answers arrive and are dropped by the
        // checks above.
        destroyed = true;
    }

    /**
     * Returns null for empty text, for text that parseObject gives null on, or for a status other
     * than "1". {"status":"1"} with no data object also gives null.
     */
    private static JSONObject data(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject root = JsonUtils.parseObject(result);
        if (root == null || !"1".equals(JsonUtils.getString(root, "status"))) {
            return null;
        }
        return root.optJSONObject("data");
    }
}
