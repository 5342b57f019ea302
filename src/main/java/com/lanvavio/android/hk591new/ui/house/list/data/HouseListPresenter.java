/*
 * Builds a GET address from the new-house list URL, every query parameter and the page number,
 * sends it, and turns a status "1" answer into NewHouseItem rows, a record total and a subscribe
 * status for the HouseListView. Any other answer becomes a request error for that page.
 * Subscribing posts the signed-in user's access token and passes the server's msg to a
 * SubscribeCallback. Both answer handlers check the shared released flag, so after release neither
 * answer reaches its view or callback.
 */
package com.lanvavio.android.hk591new.ui.house.list.data;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.house.list.callback.HouseListView;
import com.lanvavio.android.hk591new.ui.house.list.callback.SubscribeCallback;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 載入新盤列表的一頁（查詢參數原樣附加，關鍵詞已由頁面編碼），以及訂閱新盤消息。release 之後到達的
 * 回應不再回調。
 */
public class HouseListPresenter {
    /**
     * Only release sets this and nothing clears it, so a released presenter stays silent for every
     * later request too.
     */
    private boolean released;

    /**
     * Each parameter is appended as "&key=value" exactly as given and a null value is sent empty,
     * so {"region": null} on page 2 ends the URL with "&region=&page=2".
     */
    public void loadHouseList(final int page, Map<String, String> queryParams, final HouseListView view) {
        StringBuilder url = new StringBuilder(ApiUrls.newHouseListUrl);
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            url.append('&').append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
        }
        url.append("&page=").append(page);
        // The start is reported before the request goes out, so the view hears of the page even
        // when a release later drops its answer.
        view.onRequestStart(page);
        HttpRequestManager.getInstance().get(url.toString(), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (released) {
                    return;
                }
                // Finished first: a first page sets the list's counter back to 1 there, before its
                // rows advance it.
                view.onRequestFinish(page);
                // An empty body is treated as no answer and ends in onRequestError.
                JSONObject root = TextUtils.isEmpty(result) ? null : JsonUtils.toJsonObject(result);
                if (root != null && "1".equals(JsonUtils.getString(root, "status"))) {
                    JSONObject data = JsonUtils.getJsonObject(root, "data");
                    JSONArray items = JsonUtils.getJsonArray(data, "items");
                    List<NewHouseItem> list = new ArrayList<>();
                    // A missing items array gives an empty list, which is still delivered as a
                    // loaded page and not as an error.
                    for (int i = 0; items != null && i < items.length(); i++) {
                        list.add(NewHouseItem.fromJson(JsonUtils.getJsonObjectAt(items, i)));
                    }
                    // A missing or non-integer records value, such as "12.0", makes parseInt
                    // throw, and the total stays 0.
                    int total = 0;
                    try {
                        total = Integer.parseInt(JsonUtils.getString(data, "records"));
                    } catch (NumberFormatException ignored) {
                    }
                    view.onListLoaded(page, list, total, JsonUtils.getString(data, "subscribe_status"));
                } else {
                    view.onRequestError(page);
                }
            }
        });
    }

    /**
     * 以登入用戶的身份訂閱新盤消息。
     */
    public void subscribe(final SubscribeCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The token is read from the application's stored user at the moment of the call, so it
        // belongs to whoever is logged in then.
        params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
        HttpRequestManager.getInstance().post(ApiUrls.NEW_HOUSE_SUBSCRIBE_URL, params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (released) {
                    return;
                }
                JSONObject root = TextUtils.isEmpty(result) ? null : JsonUtils.toJsonObject(result);
                // Without a parsed answer the callback gets a fixed network-error message;
                // otherwise the server's own msg goes to onSuccess or onFailure alike.
                String msg = root == null ? "網絡異常，請稍後再試" : JsonUtils.getString(root, "msg");
                if (root != null && "1".equals(JsonUtils.getString(root, "status"))) {
                    callback.onSuccess(msg);
                } else {
                    callback.onFailure(msg);
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}
