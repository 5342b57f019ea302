/*
 * Callback from the filter chip row to the list screen that owns it.
 */
package com.lanvavio.android.hk591new.ui.filter.common.callback;

import com.lanvavio.android.hk591new.ui.filter.common.model.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Taps on the sale list's filter chips: one chip's clear icon, or the clear-all link.
 */
public interface FilterRemoveCallback {
    /**
     * Receives the whole map of chosen filters along with the tapped chip's type and item.
     */
    void onRemove(HashMap<String, ArrayList<FilterItem>> filterMap, String type, FilterItem item);

    void onClearAll();
}
