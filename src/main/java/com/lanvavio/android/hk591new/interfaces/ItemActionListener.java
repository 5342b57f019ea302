package com.lanvavio.android.hk591new.interfaces;

import com.lanvavio.android.hk591new.model.HouseItem;

import java.util.List;

/** Row actions of a listing list: ticking rows, calling and chatting with the advertiser. */
public interface ItemActionListener {
    void onSelectChanged(List<HouseItem> items, boolean selected);

    void onCallClick(HouseItem item);

    void onChatClick(HouseItem item);
}
