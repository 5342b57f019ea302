package com.lanvavio.android.hk591new.ui.main.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONObject;

import io.rong.imlib.RongIMClient;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The signed-in user's unread message counts, as the message badges show them: the server's
 * count (fetched from ApiUrls.unreadNumUrl and kept in prefs, so a badge shows the last known
 * count at once), the subscription's count of new listings and the chat client's unread chats. updateBadge sets the number on
 * the launcher icon.
 */
public class UnreadMessageManager {

    /** Told once a fetch has ended, whether or not the counts changed. */
    public interface UnreadCallback {
        void onFinished();
    }

    private static final String PREFS = "unread_message";
    private static final String KEY_SERVER = "server_unread_count";
    private static final String KEY_SUBSCRIPTION = "subscription_unread_count";

    private static UnreadMessageManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    public static synchronized UnreadMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadMessageManager(context.getApplicationContext());
        }
        return instance;
    }

    private UnreadMessageManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Asks the server for the unread count. A signed-out user has none; a failed request keeps
     * the last count. The callback (may be null) runs on the main thread.
     */
    public void fetchUnread(final UnreadCallback callback) {
        String token = BaseApplication.getInstance().getUserInfo().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            prefs.edit().putInt(KEY_SERVER, 0).apply();
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        HttpRequestManager.getInstance().get(ApiUrls.unreadNumUrl + "&access_token=" + token, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject json = JsonUtils.toJsonObject(result);
                if ("1".equals(JsonUtils.getString(json, "status"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    prefs.edit().putInt(KEY_SERVER, toCount(JsonUtils.getString(data, "num"))).apply();
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * The count the message badges show: the server's unread messages, the subscription's, and
     * the chats' unread messages (none while the chat client is not connected).
     */
    public int getTotalUnreadCount2() {
        return prefs.getInt(KEY_SERVER, 0) + prefs.getInt(KEY_SUBSCRIPTION, 0)
                + RongIMClient.getInstance().getTotalUnreadCount();
    }

    public void saveSubscriptionUnreadCount(int count) {
        prefs.edit().putInt(KEY_SUBSCRIPTION, Math.max(count, 0)).apply();
    }

    /** The number on the launcher icon; 0 takes it away. Launchers without badges ignore it. */
    public void updateBadge(int count) {
        ShortcutBadger.applyCount(context, Math.max(count, 0));
    }

    private static int toCount(String value) {
        try {
            return Math.max(Integer.parseInt(value.trim()), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
