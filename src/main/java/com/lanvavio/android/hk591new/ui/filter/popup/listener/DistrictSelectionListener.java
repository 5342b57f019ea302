/*
 * Two callbacks, one per list of the popup, each handing over the tapped item together with its
 * row index in that list.
 */
package com.lanvavio.android.hk591new.ui.filter.popup.listener;

import com.lanvavio.android.hk591new.ui.filter.popup.model.AreaItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;

/**
 * Row taps in the sale list's region popup: an area in the left list, a district in the right.
 */
public interface DistrictSelectionListener {
    void onAreaSelected(AreaItem area, int position);

    void onDistrictSelected(DistrictItem district, int position);
}
