/*
 * A lazily created shared instance holding two concurrent collections: the ChatListCallback
 * screens to notify, and a cache of UserInfo keyed by user id that SealUserInfoProvider fills.
 * SealOnReceiveMessageListener calls notifyMessageReceived for each incoming message.
 * showNotification posts the chat notice and keeps the NotificationManager it used in a public
 * static field.
 */
package com.lanvavio.android.hk591new.rong;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lanvavio.android.hk591new.R;

import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat session of the process: the chat list screens to tell of new messages, the user info
 * fetched for this connection, and the manager that posted the chat notification (id 103).
 */
public class RongSession {

    /**
     * Null until the first showNotification call, and set again on every call after that.
     */
    public static NotificationManager notificationManager = null;

    private static RongSession instance = null;
    /**
     * Copy-on-write lets notifyMessageReceived keep iterating even if a screen unregisters itself
     * inside its callback, with no ConcurrentModificationException.
     */
    private final List<ChatListCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * ConcurrentHashMap rejects null keys and values, which is why getCachedUser and cacheUser
     * screen out null ids first.
     */
    private final Map<String, UserInfo> userCache = new ConcurrentHashMap<>();

    public static synchronized RongSession getInstance() {
        if (instance == null) {
            instance = new RongSession();
        }
        return instance;
    }

    public void registerCallback(ChatListCallback callback) {
        // A screen that is already registered is ignored, so a screen registering in each onResume
        // is still told only once per message.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(ChatListCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyMessageReceived() {
        // The loop runs over a snapshot, so callbacks added or removed during it take effect from
        // the next message on.
        for (ChatListCallback callback : callbacks) {
            callback.refreshEmptyView();
        }
    }

    /**
     * Posts the chat notice (id 103) for a message that arrived; a tap opens the chat list as a
     * pushed message does, which takes the notice down.
     */
    public void showNotification(Context context, String text) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // when this is called from a service.
        Intent open = new Intent(context, ChatListActivity.class).putExtra("fromWhere", "push_message")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Reusing id 103 replaces the earlier notice instead of adding another. The same number as
        // request code, with FLAG_UPDATE_CURRENT, updates the existing PendingIntent. On Android 8
        // and later the notice appears only if a channel "other" exists.
        notificationManager.notify(103, new NotificationCompat.Builder(context, "other")
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 103, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public UserInfo getCachedUser(String userId) {
        return userId == null ? null : userCache.get(userId);
    }

    public void cacheUser(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userCache.put(userInfo.getUserId(), userInfo);
        }
    }

    /** Drops the user info of the previous connection. */
    public void clearCache() {
        userCache.clear();
    }
}
