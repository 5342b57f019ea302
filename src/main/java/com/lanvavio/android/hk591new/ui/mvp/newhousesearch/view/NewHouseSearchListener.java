/*
 * Implemented by the search screen. The presenter calls both methods with lists of string maps,
 * one map per JSON object's fields.
 */
package com.lanvavio.android.hk591new.ui.mvp.newhousesearch.view;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新盤搜尋頁：輸入中的搜尋結果（total 為相符的樓盤數），以及熱門樓盤與熱門標籤。
 */
public interface NewHouseSearchListener {
    void onSearchResult(String total, ArrayList<HashMap<String, String>> list);

    void onRecommendLoaded(ArrayList<HashMap<String, String>> nameArrayList, ArrayList<HashMap<String, String>> labelArrayList);
}
