/*
 * onShow comes after the popup is on screen; onHide after it closes, by any route.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

import android.view.View;

/**
 * Told when a PopupButton opens and closes its popup; the view is the button.
 */
public interface PopupListener {
    void onShow(View view);

    void onHide(View view);
}
