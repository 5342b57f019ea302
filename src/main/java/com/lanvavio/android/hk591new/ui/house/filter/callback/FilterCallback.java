/*
 * The list page implements it, with one method per filter kind. Each method carries that kind's
 * whole state: the chosen lists, the price unit and order flags, and for more filters a map from a
 * string key to chosen items together with a total count.
 */
package com.lanvavio.android.hk591new.ui.house.filter.callback;

import com.lanvavio.android.hk591new.ui.house.filter.model.Area;
import com.lanvavio.android.hk591new.ui.house.filter.model.District;
import com.lanvavio.android.hk591new.ui.house.filter.model.MoreFilterItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.PriceItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.SortItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.UserArea;

import java.util.HashMap;
import java.util.List;

/**
 * 新盤篩選面板的選擇結果。priceUnit 0 為總價、1 為呎價；isClear... 為 true 時是清除篩選帶來的變化。
 */
public interface FilterCallback {
    void onDistrictChanged(Area areaFilter, List<District> districtList, boolean isClearFilters);

    void onPriceChanged(List<PriceItem> priceItems, int priceUnit, boolean isDescend, boolean isClearFilter);

    void onUserAreaChanged(List<UserArea> userarea, boolean reserve, boolean isClearFilter);

    void onMoreFilterChanged(HashMap<String, List<MoreFilterItem>> conditionInfo, int totalCounts, boolean isClearFilter);

    /**
     * Unlike the four filter methods, it carries no clear flag.
     */
    void onSortChanged(int position, SortItem item);
}
