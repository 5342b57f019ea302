/*
 * Adapts the generic row callbacks to quick-publish terms. The default methods forward selection,
 * the first button and the second button to the three abstract methods, so an implementer writes
 * only those.
 */
package com.lanvavio.android.hk591new.interfaces;

import com.lanvavio.android.hk591new.model.House;

import java.util.List;

/**
 * Taps on the rows of the quick-publish list, under the quick-publish names of the list
 * adapter's row actions: its first button publishes, its second deletes.
 */
public interface OnQuickPublishItemListener extends ItemActionListener {
    void onItemPublish(House item);

    void onItemDelete(House item);

    void onSelectionChanged(List<House> items, boolean allSelected);

    /**
     * Overriding these defaults would bypass that forwarding; the flag arrives as allSelected.
     */
    @Override
    default void onSelectChanged(List<House> items, boolean selected) {
        onSelectionChanged(items, selected);
    }

    @Override
    default void onCallClick(House item) {
        onItemPublish(item);
    }

    @Override
    default void onChatClick(House item) {
        onItemDelete(item);
    }
}
