/*
 * Keeps the keyword search that the sale list's activity was started with, and decides what back
 * does. init must run before getParams or consumeBack; it rereads the intent's extras and replaces
 * the stored keyword. getParams hands out a copy of the bundle, so callers' changes don't reach
 * the stored values.
 */
package com.lanvavio.android.hk591new.ui.sale.list.view.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.ui.sale.search.view.SaleHouseSearchActivity;

/**
 * What the sale list was opened with: the keyword search (keyword, keyword_type) that the listing
 * pages opened from it are told of, and whether it came from the search screen, to which back then
 * returns with the same keyword.
 */
public class SearchState {

    private final Activity activity;
    private final Bundle params = new Bundle();
    private boolean fromSearch = false;

    public SearchState(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // Cleared first so that the stored keyword follows the current intent.
        params.clear();
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras == null) return;
        String keyword = extras.getString("keyword");
        // keyword_type is stored only together with a non-empty keyword, and is empty when absent.
        if (!TextUtils.isEmpty(keyword)) {
            params.putString("keyword", keyword);
            params.putString("keyword_type", extras.getString("keyword_type", ""));
        }
        fromSearch = "search".equals(extras.getString("from"));
    }

    public Bundle getParams() {
        return new Bundle(params);
    }

    /** True when back was taken: the list came from the search screen, which opens again. */
    public boolean consumeBack() {
        // Not opened from search: false is returned, so the caller handles back itself.
        if (!fromSearch) return false;
        Intent intent = new Intent(activity, SaleHouseSearchActivity.class);
        // The search screen reopens with the stored keyword, or with an empty one when none was
        // stored.
        intent.putExtra("keyword", params.getString("keyword", ""));
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
