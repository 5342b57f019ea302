/*
 * Declares what a house-management screen offers for a listing: stopping the refresh indicator,
 * opening detail, deal or edit pages, and refreshing, operating on or deleting an order.
 */
package com.lanvavio.android.hk591new.features.manage.ui;

import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.HouseOrder;

public interface HouseListView {
    void stopRefresh();

    void openHouseDetail(House house);

    void openDealPage(HouseOrder order);

    void openEditPage(HouseOrder order, boolean isBeOpen);

    void refreshItem(HouseOrder order);

    void handleOperation(HouseOrder order);

    void confirmDelete(HouseOrder order);
}
