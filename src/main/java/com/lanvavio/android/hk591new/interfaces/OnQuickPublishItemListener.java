package com.lanvavio.android.hk591new.interfaces;

import com.lanvavio.android.hk591new.entity.HouseItem;

import java.util.List;

/** Taps on the rows of the quick-publish list. */
public interface OnQuickPublishItemListener {
    void onItemPublish(HouseItem item);

    void onItemDelete(HouseItem item);

    void onSelectionChanged(List<HouseItem> items, boolean allSelected);
}
