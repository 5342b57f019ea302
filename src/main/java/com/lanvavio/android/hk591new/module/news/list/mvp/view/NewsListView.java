package com.lanvavio.android.hk591new.module.news.list.mvp.view;

import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;

import java.util.List;

/**
 * 新聞列表頁：顯示載入的一頁。append 為 true 時是接在已有列表之後的下一頁。
 */
public interface NewsListView {
    void onListLoaded(int currentPage, int pageSize, List<EstateNewsItem> items, boolean append);
}
