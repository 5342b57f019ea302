/*
 * Stand-in for the short-named Umeng event call (com.umeng.analytics.b_2.a(context, id, ...)):
 * the same event as MobclickAgent.onEvent, recorded there.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class b_2 {

    public static void a(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void a(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void a(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
