/*
 * Builds its list view once in the constructor, then refills it on each refresh from one request
 * for the first twenty notices. The response is parsed into SearchFilter rows in reverse order and
 * replaces the adapter's rows wholesale. A failure leaves the rows already shown: no network, an
 * empty body, a status other than "1", or no message_list.
 */
package com.lanvavio.android.hk591new.ui.message.notice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.MessageCenterAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.model.SearchFilter;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message screen's notice page: the signed-in user's latest notices (the first page of the
 * message list that MessageCenterActivity pages through), oldest first, in its rows.
 */
public class NoticePanel {

    private final Activity activity;
    private final View view;
    private final MessageCenterAdapter adapter;

    public NoticePanel(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.panel_message_notice, null);
        adapter = new MessageCenterAdapter(activity);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return view;
    }

    /** Loads the notices again; offline, the rows shown stay. */
    public void refresh() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        String token = BaseApplication.getInstance().getUserInfo().getAccessToken();
        // Always page 1 with 20 rows, so only twenty notices are ever shown; nothing here loads
        // further pages.
        HttpRequestManager.getInstance().get(ApiUrls.messageListUrl + "&access_token=" + token
                + "&list_rows=20&page=1", new ResponseCallback() {
            @Override
            public void onResult(String result) {
                show(result);
            }
        });
    }

    private void show(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject json = JsonUtils.toJsonObject(result);
        if (!"1".equals(JsonUtils.getString(json, "status"))) {
            return;
        }
        // An empty message_list still passes this check and clears the rows below.
        JSONArray array = JsonUtils.getJsonArray(JsonUtils.getJsonObject(json, "data"), "message_list");
        if (array == null) {
            return;
        }
        List<SearchFilter> notices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that aren't objects are skipped without stopping the loop.
            JSONObject item = JsonUtils.getJsonObjectAt(array, i);
            if (item != null) {
                // The rows' fields as MessageCenterActivity fills them.
                SearchFilter notice = new SearchFilter();
                notice.setKeyword(JsonUtils.getString(item, "type"));
                notice.setCity(JsonUtils.getString(item, "content"));
                notice.setSort(JsonUtils.getString(item, "posttime"));
                notice.setDistrict(JsonUtils.getString(item, "link"));
                // Inserting at 0 reverses the server's order: items A, B, C become rows C, B, A.
                notices.add(0, notice);
            }
        }
        // Cleared before prepending, so a refresh replaces the rows instead of stacking a second
        // copy on top.
        adapter.clearMessages();
        adapter.prependMessages(notices);
        // The adapter is told only after both changes, so the list redraws once.
        adapter.notifyDataSetChanged();
    }
}
