/*
 * Implementations register with RongSession and are called from its notifyMessageReceived.
 */
package com.lanvavio.android.hk591new.rong;

/**
 * Told by RongSession when a chat message arrives, so an open chat list can redraw its empty state.
 */
public interface ChatListCallback {
    void refreshEmptyView();
}
