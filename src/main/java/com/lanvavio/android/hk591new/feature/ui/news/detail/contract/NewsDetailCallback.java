/*
 * Gathers every tap the news detail list can raise into one interface, so one implementer decides
 * what each tap does. Most methods pass the article with a viewType. onRelatedItemClicked passes
 * the list entry instead, and onCustomViewChanged hands over the WebView's full-screen view with
 * its callback.
 */
package com.lanvavio.android.hk591new.feature.ui.news.detail.contract;

import android.view.View;
import android.webkit.WebChromeClient;

import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;

/**
 * 新聞詳情列表中的點擊：標籤、圖片、連結、讚好／不讚、分享、相關新聞，以及影片全屏的進出。
 */
public interface NewsDetailCallback {
    void onCustomViewChanged(View view, WebChromeClient.CustomViewCallback callback, boolean enterFullscreen);

    void onTagClicked(EstateNewsDetail detail, int viewType);

    void onImageClicked(String src);

    void onLinkClicked(String url, String label, int linkType);

    void onThumbClicked(EstateNewsDetail detail, int viewType, boolean isLike);

    void onFacebookShareClicked(EstateNewsDetail detail, int viewType);

    void onWhatsAppShareClicked(EstateNewsDetail detail, int viewType);

    void onRelatedItemClicked(EstateNewsItem item);
}
