/*
 * New minus old offset gives this scroll step's distance, e.g. 120 − 80 = 40.
 */
package com.lanvavio.android.hk591new.interfaces;

import android.view.View;

/**
 * An ObservableScrollView scrolled: the view, its new and its old offsets.
 */
public interface OnObservedScrollListener {

    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
