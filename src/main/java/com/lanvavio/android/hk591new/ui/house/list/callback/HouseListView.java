/*
 * For one request, HouseListPresenter calls onRequestStart, then onListLoaded or onRequestError,
 * then onRequestFinish, each with the same page.
 */
package com.lanvavio.android.hk591new.ui.house.list.callback;

import com.lanvavio.android.hk591new.ui.house.list.data.NewHouseItem;

import java.util.List;

/**
 * 新盤列表頁：一頁請求的開始、結果、錯誤與結束。subscribe_status 為 "1" 表示用戶已訂閱。
 */
public interface HouseListView {
    void onRequestStart(int page);

    void onListLoaded(int page, List<NewHouseItem> resultList, int totalNum, String subscribe_status);

    void onRequestError(int page);

    void onRequestFinish(int page);
}
