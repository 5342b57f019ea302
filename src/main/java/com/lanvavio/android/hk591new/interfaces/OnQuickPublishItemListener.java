package com.lanvavio.android.hk591new.interfaces;

import com.lanvavio.android.hk591new.model.House;

import java.util.List;

/** Taps on the rows of the quick-publish list. */
public interface OnQuickPublishItemListener {
    void onItemPublish(House item);

    void onItemDelete(House item);

    void onSelectionChanged(List<House> items, boolean allSelected);
}
