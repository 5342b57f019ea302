/*
 * Callback through which the sale list's filter bar reports each confirmed or restored choice to
 * its owner, with one method per filter (district, price, purpose, more, sort) and one that passes
 * a move of the filter button as x and y.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.listener;

import com.lanvavio.android.hk591new.ui.filter.popup.model.AreaItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeChildItem;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeGroupItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PriceOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;

import java.util.HashMap;
import java.util.List;

/**
 * The choices made in the sale list's filter bar. reset is true when the choice is restored by the
 * program (a removed chip, a saved search) rather than confirmed by the user.
 */
public interface OnFilterSelectListener {
    void onDistrictSelected(AreaItem area, List<DistrictItem> districts, int searchType, boolean reset);

    /**
     * prices holds every chosen range, so several can be picked together; selectAll is reported
     * beside the list.
     */
    void onPriceSelected(List<PriceOption> prices, boolean selectAll, boolean reset);

    void onPurposeSelected(PurposeGroupItem purpose, List<PurposeChildItem> purposeChild, boolean reset);

    /**
     * moreMap holds a list of chosen options under each key and moreChoiceMap a single option per
     * key; moreCount is passed alongside both.
     */
    void onMoreSelected(HashMap<String, List<FilterOption>> moreMap, HashMap<String, FilterOption> moreChoiceMap,
                        int moreCount, boolean reset);

    /**
     * Sort carries no reset flag: it reports the order as an int together with the SortOption it
     * came from.
     */
    void onSortSelected(int orderType, SortOption sortItem);

    void onFilterButtonMove(int moveX, int moveY);
}
