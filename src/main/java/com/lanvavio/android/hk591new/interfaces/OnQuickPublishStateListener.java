/*
 * The count arrives as an int, while the stand values arrive as strings for the listener to parse
 * or show.
 */
package com.lanvavio.android.hk591new.interfaces;

/** Told by the quick-publish list how many listings it found and what the account may post. */
public interface OnQuickPublishStateListener {
    void onItemCountChanged(int count);

    void onStandCountLoaded(String standCount);

    void onAllowStandTypeLoaded(String allowStandType);
}
