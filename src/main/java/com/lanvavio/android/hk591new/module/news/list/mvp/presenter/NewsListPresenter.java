/*
 * Loads one page of a news category and hands the parsed items to a NewsListView. loadNewsList
 * builds the query URL and sends it through HttpRequestManager, whose callback runs on the main
 * thread; parse turns the body into EstateNewsItem objects. detachView clears the view so that a
 * reply arriving after the screen is gone is dropped. The page number travels unchanged from the
 * request to the view, which is told to append for every page after the first.
 */
package com.lanvavio.android.hk591new.module.news.list.mvp.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.module.news.list.mvp.view.NewsListView;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 載入一個新聞分類的列表頁：分類、關鍵詞與所選標籤（逗號分隔）作為查詢參數。
 */
public class NewsListPresenter {
    /**
     * Items asked for per page; sent as listRows and passed back to the view with each page.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Set to null by detachView; read only in the response callback.
     */
    private NewsListView view;

    public NewsListPresenter(NewsListView view) {
        this.view = view;
    }

    public void loadNewsList(final int page, String cateId, String aid, String keyword, String filters) {
        // Each value is passed through Uri.encode before it goes into the query, so a
        // comma-separated tag list is sent as one encoded value.
        String url = ApiUrls.NEWS_CATE_LIST_URL
                + "&cate_id=" + Uri.encode(cateId)
                + "&aid=" + Uri.encode(aid)
                + "&keyword=" + Uri.encode(keyword)
                + "&tags=" + Uri.encode(filters)
                + "&page=" + page
                + "&listRows=" + PAGE_SIZE;
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                // The callback is delivered on the main thread, so a detachView made on the main
                // thread before it runs is seen here.
                if (view == null) {
                    return;
                }
                // Page 1 replaces the list (append false); page 3, for example, is appended (3 >
                // 1).
                view.onListLoaded(page, PAGE_SIZE, parse(result), page > 1);
            }
        });
    }

    /**
     * status 為 1 的回應中 data.items 的各項；其他回應為空列表。
     */
    static List<EstateNewsItem> parse(String result) {
        // The list starts empty and is returned as it is for an empty body, a status other than
        // "1" or a missing items array.
        List<EstateNewsItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(result)) {
            return items;
        }
        JSONObject root = JsonUtils.toJsonObject(result);
        if (!"1".equals(JsonUtils.getString(root, "status"))) {
            return items;
        }
        JSONArray array = JsonUtils.getJsonArray(JsonUtils.getJsonObject(root, "data"), "items");
        // The null check sits in the loop condition so that a reply without data.items ends with
        // the empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(EstateNewsItem.fromJson(JsonUtils.getJsonObjectAt(array, i)));
        }
        return items;
    }

    public void detachView() {
        view = null;
    }
}
