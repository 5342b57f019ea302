/*
 * Single-method callback, so a lambda can implement it.
 */
package com.lanvavio.android.hk591new.view.popup.listener;

/**
 * Told which house type the type popup chose, as its code "1" to "5".
 */
public interface HouseTypeSelectListener {
    void onHouseTypeSelected(String type);
}
