/*
 * Single-method callback carrying one string, so a lambda can implement it.
 */
package com.lanvavio.android.hk591new.view.popup.callback;

/**
 * The "more" filter popup's selection, submitted as the query parameters it builds.
 */
public interface PopupSelectionListener {

    void onMoreFilterChanged(String moreFilter);
}
