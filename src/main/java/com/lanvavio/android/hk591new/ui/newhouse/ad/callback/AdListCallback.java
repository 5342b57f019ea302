package com.lanvavio.android.hk591new.ui.newhouse.ad.callback;

import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAd;

import org.json.JSONObject;

import java.util.List;

/**
 * 新盤廣告列表一頁的載入回調；result 是該頁的頁碼。
 */
public interface AdListCallback {
    void onStart(int result);

    void onSuccess(int result, List<NewHouseAd> data, int total, JSONObject dataObject);

    void onError(int result);

    void onFinish(int result);
}
