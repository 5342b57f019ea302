/*
 * PopupWindow subclass that exposes the empty constructor and the one taking a content view and
 * size, and adds no behavior of its own.
 */
package com.lanvavio.android.hk591new.widget2;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The app's popup windows: a filter panel dropped under its button (PopupButton) or built by a
 * subclass that sets its own content and size (BillFilterPopup).
 */
public class BasePopup extends PopupWindow {

    public BasePopup() {
        super();
    }

    public BasePopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
