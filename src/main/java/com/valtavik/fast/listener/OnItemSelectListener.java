/*
 * Sub-interface whose default onSelect forwards to onItemSelect with the same arguments, so a
 * lambda supplying onItemSelect works wherever the parent type is taken.
 */
package com.valtavik.fast.listener;

import android.view.View;

/**
 * Told which item of a picker, grid or list was chosen: the view, its item and position. It is a
 * HouseTypeSelectListener under the name the posting screens use, so it can be handed to the
 * dialogs and adapters that take one.
 */
public interface OnItemSelectListener<T> extends HouseTypeSelectListener<T> {

    void onItemSelect(View view, T item, int position);

    @Override
    default void onSelect(View view, T item, int position) {
        onItemSelect(view, item, position);
    }
}
