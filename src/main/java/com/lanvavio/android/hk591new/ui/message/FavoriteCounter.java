/*
 * A process-wide singleton built on the application context, so it outlives the screens that ask
 * for it. The reply and notice counts are read from shared preferences on every call, and the chat
 * count is asked of the chat client each time, so nothing is cached here. Any change in that
 * preferences file reaches the one listener, which then reads the counts again.
 */
package com.lanvavio.android.hk591new.ui.message;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.imlib.RongIMClient;

/**
 * The message screen's red marks: unread chats (the chat client's count), unread replies (the
 * server's unread messages that UnreadMessageManager keeps) and new notices (the subscription's
 * new listings, kept by UnreadMessageManager too). The listener is told when the counts change.
 */
public class FavoriteCounter {

    public interface MessageChangeListener {
        void onMessageChanged();
    }

    private static FavoriteCounter instance;

    private final SharedPreferences prefs;
    private MessageChangeListener listener;

    /**
     * Synchronized so two first callers can't build two instances.
     */
    public static synchronized FavoriteCounter getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteCounter(context.getApplicationContext());
        }
        return instance;
    }

    private FavoriteCounter(Context context) {
        // UnreadMessageManager's store of the counts.
        prefs = context.getSharedPreferences("unread_message", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * Kept in a field because shared preferences hold change listeners only weakly. Any key change
     * in the file reaches the listener, not just the two counts.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (listener != null) {
                        listener.onMessageChanged();
                    }
                }
            };

    public int getConversationCount() {
        return RongIMClient.getInstance().getTotalUnreadCount();
    }

    public int getReplyCount() {
        // 0 when the key has never been written.
        return prefs.getInt("server_unread_count", 0);
    }

    public int getNoticeCount() {
        return prefs.getInt("subscription_unread_count", 0);
    }

    /**
     * Only one listener is kept: a new one replaces the last, and null stops the notices.
     */
    public void setMessageChangeListener(MessageChangeListener listener) {
        this.listener = listener;
    }
}
