/*
 * Each condition callback carries the condition's position. onItemChanged's deleted flag separates
 * a removal from a change, and onListLoaded passes the filter together with the items.
 */
package com.lanvavio.android.hk591new.ui.house.filter.view;

import com.lanvavio.android.hk591new.ui.house.filter.model.EstateFilter;
import com.lanvavio.android.hk591new.ui.house.filter.model.EstateItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.SearchCondition;

import java.util.List;

/**
 * 屋苑列表頁：篩選條件的選中、變更與更新，以及載入的屋苑。
 */
public interface EstateListView {
    void onItemSelected(int position, SearchCondition condition);

    void onItemChanged(int position, SearchCondition condition, boolean deleted);

    void onItemUpdated(int position, SearchCondition condition);

    void onListLoaded(EstateFilter filter, List<EstateItem> items);
}
