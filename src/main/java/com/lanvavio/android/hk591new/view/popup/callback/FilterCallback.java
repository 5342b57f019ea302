/*
 * Single-method callback taking the built parameter string, so a lambda can implement it.
 */
package com.lanvavio.android.hk591new.view.popup.callback;

/**
 * ViewMoreRevision's result: the "more" options chosen, as the query parameters they make.
 */
public interface FilterCallback {
    void onFilterResult(String parameter);
}
