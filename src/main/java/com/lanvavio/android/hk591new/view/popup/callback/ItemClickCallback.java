/*
 * Only onItemClick is abstract. The two price methods default to doing nothing, so an implementer
 * overrides just the events it handles, and a lambda can implement the interface. Both price
 * methods receive only the popup id, as a string.
 */
package com.lanvavio.android.hk591new.view.popup.callback;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * What the filter popups tell the screen that hosts them (the popups take the screen, their
 * context, as this callback): an option tapped in a popup (parent is null, with position 0 or 1,
 * for the popup's own submit and reset buttons), a tap on the price range fields that asks for
 * the price input, and a typed price range submitted. The popup's id ("1", "2", "3") tells the
 * price popups apart. Screens without price popups take only the taps.
 */
public interface ItemClickCallback {

    void onItemClick(LinearLayout popup, AdapterView<?> parent, View view, int position, long id);

    default void onPriceConfirm(String priceId) {
    }

    default void onPriceTextConfirm(String priceId) {
    }
}
