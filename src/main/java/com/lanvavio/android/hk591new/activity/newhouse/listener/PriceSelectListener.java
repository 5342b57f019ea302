/*
 * Callbacks for a picked HouseEntry option or a typed min/max range; CustomPriceDialog sends the
 * range.
 */
package com.lanvavio.android.hk591new.activity.newhouse.listener;

import com.lanvavio.android.hk591new.model.entity.HouseEntry;

public interface PriceSelectListener {
    void onPriceSelected(HouseEntry item, int position);
    void onPriceConfirmed(String type, String min, String max);
}
