/*
 * Adds a dismissal method to the region callback, so implementers provide both onRegionConfirm and
 * onPopupDismissed, and no lambda can serve.
 */
package com.lanvavio.android.hk591new.view.popup.listener;

import android.widget.LinearLayout;

/**
 * A list screen's side of its filter popups: the region popup's submit, and putting the filter
 * buttons back to their plain look when a popup closes (PopupButton's dismissal, as
 * PopupCallback names it).
 */
public interface PopupStateListener extends OnListLocationItemClickListener {
    void onPopupDismissed(LinearLayout pop);
}
