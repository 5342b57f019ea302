/*
 * HouseLoader calls these for each request. onLoadStart comes first, before the request is sent.
 * Then, unless the loader was released, exactly one outcome follows: onLoadCancelled, onLoadFailed
 * with false, or onLoadSuccess followed by onLoadFailed with true.
 */
package com.lanvavio.android.hk591new.ui.houselist.common.callback;

import com.lanvavio.android.hk591new.model.House;

import java.util.List;

/**
 * The steps of one list page request made through HouseLoader, all on the main thread: started;
 * answered (the page's listings, the total of the search and the cursor for the next page); over
 * (onLoadFailed, isCancel false when it failed and true when it ended without an error, after its
 * answer), after which the list shows its rows again and may ask for another page; dropped unanswered
 * because a newer request replaced it (onLoadCancelled).
 */
public interface HouseLoadCallback {
    void onLoadStart(int page);

    /**
     * HouseLoader passes page + 1 as text for afterKey (page 3 gives "4"). It passes 0 for total
     * when "records" is not an integer.
     */
    void onLoadSuccess(int page, List<House> items, int total, String afterKey);

    void onLoadFailed(int page, boolean isCancel);

    void onLoadCancelled(int page);
}
