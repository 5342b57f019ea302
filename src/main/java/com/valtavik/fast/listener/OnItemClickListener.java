/*
 * Sub-interface whose default onSelect forwards to onItemClick, so implementers write only
 * onItemClick and still fit wherever HouseTypeSelectListener is expected.
 */
package com.valtavik.fast.listener;

import android.view.View;

/**
 * A tap on one item of a list: the view, its item and its position. The same callback as the
 * adapters' HouseTypeSelectListener, under the name the screens give it.
 */
public interface OnItemClickListener<T> extends HouseTypeSelectListener<T> {

    void onItemClick(View view, T item, int position);

    @Override
    default void onSelect(View view, T item, int position) {
        onItemClick(view, item, position);
    }
}
