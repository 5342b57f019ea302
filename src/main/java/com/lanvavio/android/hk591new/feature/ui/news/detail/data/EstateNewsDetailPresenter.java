/*
 * Fetches article details and hands them to an EstateNewsDetailView. Every successful fetch is
 * stored in LOADED under its id. loadDetail can then return an earlier copy at once while loadNews
 * asks the server again. parse turns the response text into a detail or null, and detach cuts the
 * view off so that later responses are dropped.
 */
package com.lanvavio.android.hk591new.feature.ui.news.detail.data;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.EstateNewsDetailView;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 載入新聞詳情。載入過的新聞留在記憶中，再次打開時 loadDetail 立即交出它，同時 loadNews 重新載入。
 */
public class EstateNewsDetailPresenter {
    /**
     * Static, so all presenters share it for the life of the process; every access takes its own
     * lock.
     */
    private static final Map<String, EstateNewsDetail> LOADED = new HashMap<>();

    private EstateNewsDetailView view;

    public EstateNewsDetailPresenter(EstateNewsDetailView view) {
        this.view = view;
    }

    /**
     * 之前載入過的這篇新聞；沒有時為 null。
     */
    public EstateNewsDetail loadDetail(String newsId, String listCateId, String aid) {
        synchronized (LOADED) {
            return LOADED.get(newsId);
        }
    }

    /**
     * 載入一篇新聞；成功時回調 onNewsLoaded，第一篇同時顯示正文區。
     */
    public void loadNews(final String newsId, String listCateId, String aid, final boolean isFirst) {
        // Uri.encode escapes each value. E.g. an id "a b" is sent as a%20b, and an & inside a
        // value cannot start a new parameter.
        String url = ApiUrls.NEWS_DETAIL_URL + "&id=" + Uri.encode(newsId)
                + "&cate_id=" + Uri.encode(listCateId) + "&aid=" + Uri.encode(aid);
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                EstateNewsDetail detail = parse(result);
                // Nothing is cached when the view is already detached or the response did not
                // parse.
                if (view == null || detail == null) {
                    return;
                }
                synchronized (LOADED) {
                    LOADED.put(newsId, detail);
                }
                view.onNewsLoaded(detail, isFirst);
                if (isFirst) {
                    view.onBodyShown();
                }
            }
        });
    }

    /**
     * status 為 1 的回應的詳情，否則 null。
     */
    static EstateNewsDetail parse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject root = JsonUtils.toJsonObject(result);
        if (!"1".equals(JsonUtils.getString(root, "status"))) {
            return null;
        }
        return EstateNewsDetail.fromJson(JsonUtils.getJsonObject(root, "data"));
    }

    public void detach() {
        view = null;
    }
}
