/*
 * All connection work happens in RongCloudManager's connect(), called on its shared instance.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.Context;

/**
 * Reconnects chat for the signed-in user: the cached token is used, else a new one is fetched.
 */
public class RongLoginHelper {

    public static void login(Context context, String userId) {
        RongCloudManager.getInstance().connect();
    }
}
