/*
 * A selection change reports the affected items with a flag, and each button reports the House of
 * its row.
 */
package com.lanvavio.android.hk591new.interfaces;

import com.lanvavio.android.hk591new.model.House;

import java.util.List;

/** Row actions of a listing list: ticking rows and the row's two buttons. */
public interface ItemActionListener {
    void onSelectChanged(List<House> items, boolean selected);

    void onCallClick(House item);

    void onChatClick(House item);
}
