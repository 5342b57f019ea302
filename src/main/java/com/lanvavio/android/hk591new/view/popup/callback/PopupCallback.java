/*
 * Only onPopupShown must be implemented; onPopupDismissed defaults to doing nothing.
 */
package com.lanvavio.android.hk591new.view.popup.callback;

import android.widget.LinearLayout;

/**
 * A PopupButton's popup opened or closed; the screen refreshes the popup's content on opening.
 */
public interface PopupCallback {

    void onPopupShown(LinearLayout popup);

    default void onPopupDismissed(LinearLayout popup) {
    }
}
