package com.lanvavio.android.hk591new.manager;

import android.content.Context;

import com.lanvavio.android.hk591new.filter.LoginManager;

/**
 * Refreshes the stored user after an account change by logging in again with the stored account
 * (LoginManager.autoLogin), which rewrites the session from the server's answer.
 */
public class UserSync {
    public interface Callback {
        void onComplete(String result);
    }

    private static UserSync instance;
    private final Context context;

    private UserSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserSync getInstance(Context context) {
        if (instance == null) {
            instance = new UserSync(context);
        }
        return instance;
    }

    public void sync(final Callback callback) {
        LoginManager.getInstance(context).autoLogin(result -> {
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }
}
