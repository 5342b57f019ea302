package com.lanvavio.android.hk591new.ui.houselist.common.callback;

import com.lanvavio.android.hk591new.model.House;

import java.util.List;

/**
 * The steps of one list page request made through HouseLoader, all on the main thread: started,
 * answered (the page's listings, the total of the search and the cursor for the next page), failed
 * or cancelled.
 */
public interface HouseLoadCallback {
    void onLoadStart(int page);

    void onLoadSuccess(int page, List<House> items, int total, String afterKey);

    void onLoadFailed(int page, boolean isCancel);

    void onLoadCancelled(int page);
}
