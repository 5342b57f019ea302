/*
 * onTagRemoved passes the selection map of tags keyed by string, the token of the removed tag's
 * filter, and the removed tag.
 */
package com.lanvavio.android.hk591new.ui.house.list.callback;

import com.lanvavio.android.hk591new.ui.house.list.data.FilterParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表頂部篩選標籤的清除全部與移除單個標籤。
 */
public interface TagChangeListener {
    void onClearAll();

    void onTagRemoved(HashMap<String, ArrayList<FilterParam>> selectedFilters, String filterToken, FilterParam filterParam);
}
