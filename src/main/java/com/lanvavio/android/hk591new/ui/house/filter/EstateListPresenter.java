/*
 * Holds the activity, the attached view and an open flag; isOpen reports the flag, and close only
 * clears it, with no change to the view.
 */
package com.lanvavio.android.hk591new.ui.house.filter;

import android.app.Activity;

import com.lanvavio.android.hk591new.ui.house.filter.view.EstateListView;

/**
 * 屋苑列表的篩選面板：返回鍵先關閉打開著的面板。
 */
public class EstateListPresenter {
    private final Activity activity;
    private EstateListView view;
    private boolean open;

    public EstateListPresenter(Activity activity) {
        this.activity = activity;
    }

    public void attachView(EstateListView view) {
        this.view = view;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }
}
