/*
 * Generic single-method callback for a chosen item, passing its view and position.
 */
package com.valtavik.fast.listener;

import android.view.View;

/**
 * Told which item of a list, popup or tag row was picked: the view tapped, its item and position.
 */
public interface HouseTypeSelectListener<T> {

    void onSelect(View view, T item, int position);
}
