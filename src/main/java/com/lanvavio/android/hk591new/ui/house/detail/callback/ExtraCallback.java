/*
 * Two independent callbacks: the ad comes as a flat map of text fields, and the news as a list of
 * items with a section title.
 */
package com.lanvavio.android.hk591new.ui.house.detail.callback;

import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;

import java.util.HashMap;
import java.util.List;

/** What a new home's page loads after its detail: a pop-up ad (if any) and the home's news. */
public interface ExtraCallback {

    void onAdLoaded(HashMap<String, String> ad);

    void onNewsLoaded(List<EstateNewsItem> news, String title);
}
