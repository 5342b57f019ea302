/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), whose version with this API no
 * registry here serves. No push service is reached: the registration id is made on this device and
 * kept in its preferences, an alias and tags are kept there too, and opened notifications are
 * recorded (OPENED). The action and extra names are those the app's receiver (MyReceiver) is
 * registered for and reads; a push reaches it as a broadcast with these names.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.HTML_PATH";
    public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.HTML_RES";
    public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.FILE_PATH";

    /** Message ids reported through reportNotificationOpened, in order. */
    public static final List<String> OPENED = Collections.synchronizedList(new ArrayList<String>());

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** Keeps the alias and tags for this device and answers 0, or 6001 for a null alias and no tags. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        int code = 0;
        if (alias == null && (tags == null || tags.isEmpty())) {
            code = 6001;
        } else {
            prefs(context).edit().putString("alias", alias)
                    .putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<>(tags)).apply();
        }
        if (callback != null) {
            callback.gotResult(code, alias, tags);
        }
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        OPENED.add(msgId);
    }
}
