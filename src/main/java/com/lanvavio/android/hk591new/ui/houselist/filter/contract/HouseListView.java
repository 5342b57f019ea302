/*
 * A view implements all five methods; for every page request onLoadFinished follows either
 * onHouseListLoaded or onLoadFailed, so it is the one place to end a loading state whatever the
 * outcome.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.contract;

import com.lanvavio.android.hk591new.model.House;

import java.util.List;

/**
 * The English listing list as HouseListPresenter reports one page request to it: started, the
 * page's listings with the total of the search, over (also after a failure), failed (with the
 * status the server gave, or -1 when nothing usable came back).
 */
public interface HouseListView {
    void onHouseLoadStart(int page);

    void onHouseListLoaded(int page, List<House> houseList, int totalCount);

    void onLoadFinished(int page);

    void onLoadFailed(int code);

    void onPageReset(int page);
}
