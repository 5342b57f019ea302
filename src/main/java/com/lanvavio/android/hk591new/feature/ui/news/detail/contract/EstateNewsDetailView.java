/*
 * The presenter calls onNewsLoaded for every fetched article, then onBodyShown only for the first
 * one.
 */
package com.lanvavio.android.hk591new.feature.ui.news.detail.contract;

import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail;

/**
 * 新聞詳情頁：載入的一篇新聞（isFirst 為進入頁面時的那篇），以及正文區的顯示與隱藏。
 */
public interface EstateNewsDetailView {
    void onNewsLoaded(EstateNewsDetail detail, boolean isFirst);

    void onBodyShown();

    void onBodyHidden();
}
