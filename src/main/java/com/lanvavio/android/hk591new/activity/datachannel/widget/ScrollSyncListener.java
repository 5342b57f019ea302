/*
 * Rows call setActiveScrollView on each touch and compare getActiveScrollView with themselves
 * before calling onScrollChanged, so the implementer must give back the same row it was handed.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

/**
 * Kept by the screen that holds several MyHorizontalScrollView rows: the row the user drags is the
 * active one, and its scroll offsets are handed on so the other rows follow.
 */
public interface ScrollSyncListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);

    void setActiveScrollView(MyHorizontalScrollView scrollView);

    MyHorizontalScrollView getActiveScrollView();
}
