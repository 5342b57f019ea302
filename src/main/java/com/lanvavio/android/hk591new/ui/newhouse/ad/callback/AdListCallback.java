/*
 * Only onSuccess and onError must be implemented; the other steps do nothing by default. A first
 * page read from the store arrives without onStart.
 */
package com.lanvavio.android.hk591new.ui.newhouse.ad.callback;

import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAd;

import org.json.JSONObject;

import java.util.List;

/**
 * 新盤廣告列表一頁的載入回調；result 是該頁的頁碼。status 為 1 的回應回調 onSuccess（列表為空時
 * 接著回調 onEmpty），其他回應 onError，沒有回應 onFail；最後都回調 onFinish。
 */
public interface AdListCallback {
    default void onStart(int result) {
    }

    void onSuccess(int result, List<NewHouseAd> data, int total, JSONObject dataObject);

    default void onEmpty(int result) {
    }

    void onError(int result);

    default void onFail(int result) {
    }

    default void onFinish(int result) {
    }
}
