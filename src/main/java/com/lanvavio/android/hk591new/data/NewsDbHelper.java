/*
 * Reads saved push news from NewsStore and converts it for the news list. NewsStore returns
 * generic OptionItem records, and getAllNews copies their fields into News objects in the same
 * order.
 */
package com.lanvavio.android.hk591new.data;

import android.content.Context;

import com.lanvavio.android.hk591new.cache.NewsStore;
import com.lanvavio.android.hk591new.model.News;
import com.lanvavio.android.hk591new.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本機存下的推送新聞，由 NewsStore 讀出（其 OptionItem 各欄對應新聞的 id、標題、封面、詳情連結、
 * 推送時間與內容）。
 */
public class NewsDbHelper {
    private final NewsStore store;

    public NewsDbHelper(Context context) {
        this.store = new NewsStore(context);
    }

    /**
     * Each call reads the store again and builds new News objects, so changing them leaves the
     * stored news unchanged.
     */
    public List<News> getAllNews() {
        List<News> list = new ArrayList<>();
        for (OptionItem item : store.loadNews()) {
            News news = new News();
            news.setId(item.getCode());
            news.setTitle(item.getName());
            news.setImageUrl(item.getLabel());
            news.setDetailUrl(item.getValue());
            news.setTime(item.getUnit());
            news.setContent(item.getNote());
            list.add(news);
        }
        return list;
    }
}
