/*
 * Single-method callback; PopupStateListener extends it, so a list screen implements both through
 * that one interface.
 */
package com.lanvavio.android.hk591new.view.popup.listener;

/**
 * The region popup's submit (LocationPopupView): the chosen regions and districts are read from
 * the popup, so the filter passed is empty.
 */
public interface OnListLocationItemClickListener {
    void onRegionConfirm(String baseFilter);
}
