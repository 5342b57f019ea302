/*
 * Single-method callback, so a lambda can serve as the confirm listener.
 */
package com.lanvavio.android.hk591new.view.popup.callback;

/**
 * ViewLocation's confirm button: the chosen area is read from the view, so the text passed is
 * empty.
 */
public interface OnLocationConfirmListener {
    void onConfirm(String text);
}
