/*
 * Single-method callback, so a lambda can implement it.
 */
package com.lanvavio.android.hk591new.view.popup.callback;

/**
 * Told which bill type the filter popup chose (0 to 3, in the popup's order).
 */
public interface BillFilterListener {
    void onFilterSelected(int type);
}
