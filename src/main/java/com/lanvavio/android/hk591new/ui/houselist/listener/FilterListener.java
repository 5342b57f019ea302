/*
 * Callback the English listing list implements to receive FilterPanel choices, with one method per
 * filter: purpose, region, price ranges, the combined "more" options and sort order. The first
 * four share the isNeedReloadList flag, so one handler style serves all of them.
 */
package com.lanvavio.android.hk591new.ui.houselist.listener;

import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.FacilityItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PurposeItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.RegionOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SectionItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;

import java.util.HashMap;
import java.util.List;

/**
 * The choices made in the English listing list's FilterPanel. isNeedReloadList false tells the
 * list that the choice replaces its keyword search.
 */
public interface FilterListener {
    /** A purpose (null for none) and the chosen sub-kinds of it. */
    void onPurposeSelected(PurposeItem purposeItem, List<PurposeItem> children, boolean isNeedReloadList);

    /** A region (null for none) and its chosen sections; type 0 is an administrative region. */
    void onRegionSelected(RegionOption option, List<SectionItem> selectedList, boolean isNeedReloadList, int type);

    /** The chosen price ranges; isSale true sends them as rentprice/saleprice instead of price. */
    void onFacilitiesSelected(List<FacilityItem> facilitiesList, String houseType, boolean isSale, boolean isNeedReloadList);

    /** Every "more" choice by its request key (an empty map when all were cleared). */
    void onFilterOptionsLoaded(HashMap<String, List<FilterOption>> optionsMap, int totalCount, boolean isNeedReloadList);

    /**
     * The only method without a reload flag: it passes the chosen index and its SortOption
     * together, and the receiver decides what follows.
     */
    void onSortSelected(int selectedIndex, SortOption option);
}
