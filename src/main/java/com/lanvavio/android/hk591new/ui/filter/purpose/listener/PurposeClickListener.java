/*
 * Two callbacks, one per list of the popup, each passing the tapped item and its row index in that
 * list.
 */
package com.lanvavio.android.hk591new.ui.filter.purpose.listener;

import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeChildItem;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeGroupItem;

/**
 * Row taps in the sale list's type popup: a group on the left, a purpose on the right.
 */
public interface PurposeClickListener {
    void onGroupClick(PurposeGroupItem group, int position);

    void onChildClick(PurposeChildItem child, int position);
}
