/*
 * Callbacks that a search panel's host receives: a price option, a confirmed group with its
 * checked districts, a filter choice, loaded options, a typed range, and requests to close.
 * AreaView and AcreageView report a choice first and then request dismissal.
 */
package com.lanvavio.android.hk591new.activity.newhouse.listener;

import com.lanvavio.android.hk591new.model.entity.HouseEntry;
import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;
import com.lanvavio.android.hk591new.model.entity.HouseRecord;
import com.lanvavio.android.hk591new.model.entity.UserSession;

import java.util.List;

public interface SearchPanelListener {
    void onPriceChosen(HouseEntry info);

    void onAreaConfirmed(HouseGroup parent, List<HouseItem> items);

    void onFilterSelected(UserSession data);

    void onDismissRequested();

    void onOptionsLoaded(List<HouseRecord> list);

    void onPriceEntered(String type, String min, String max);
}
