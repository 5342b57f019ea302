/*
 * Starts one of two detail screens, named by class name within this app, and passes the tapped
 * listing with its list's URL and total. DetailStateStore is asked on every call, so a changed
 * setting applies from the next open.
 */
package com.lanvavio.android.hk591new.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;

/**
 * Opens a listing of a list screen (the user's own, favourite and browsed listings) in the
 * detail screen that the server's setting picks (DetailStateStore): the swipeable detail list or
 * the single detail page, with the list's URL and total so the detail can page through it.
 */
public class ChannelPrefs {

    private static final String DETAIL = "com.lanvavio.android.hk591new.ui.details.HouseDetailActivity";
    private static final String DETAIL_LIST = "com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity";

    private final Context context;

    public ChannelPrefs(Context context) {
        this.context = context;
    }

    /**
     * view is the tapped row; listUrl is "" for a list kept on the device.
     */
    public void openHouseDetail(View view, House house, String listUrl, String itemTotal) {
        if (context == null || house == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, DetailStateStore.getInstance(context).isJumpDetailList() ? DETAIL_LIST : DETAIL);
        Bundle bundle = new Bundle();
        // House goes in as a Serializable, so the detail screen receives a copy. A null URL or
        // total becomes "", so these extras are never null.
        bundle.putSerializable("house", house);
        bundle.putString("list_url", listUrl == null ? "" : listUrl);
        bundle.putString("item_total", itemTotal == null ? "" : itemTotal);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
