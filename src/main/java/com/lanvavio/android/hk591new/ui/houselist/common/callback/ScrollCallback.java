/*
 * Single-method listener that receives two ints, a type and a position.
 */
package com.lanvavio.android.hk591new.ui.houselist.common.callback;

/**
 * Told by the sale list's browse-record panel what it holds: the kind of records and how many, so
 * the list shows or hides the button that opens it.
 */
public interface ScrollCallback {
    void onScroll(int type, int position);
}
