/*
 * Every event names the home id it belongs to, and fromCache tells the kept copy's onLoaded apart
 * from the server's.
 */
package com.lanvavio.android.hk591new.ui.house.detail.callback;

import com.lanvavio.android.hk591new.ui.house.detail.data.NewHouseDetail;

/**
 * A new home's detail as NewHouseDetailPresenter loads it: the load starts, a detail arrives (the
 * kept copy first, if there is one, then the server's), the load ends.
 */
public interface DetailCallback {

    void onLoading(String id, boolean showLoading);

    void onLoaded(String id, NewHouseDetail detail, boolean fromCache);

    void onComplete(String id);
}
