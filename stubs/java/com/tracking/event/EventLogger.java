/*
 * Stand-in for the event logger com.tracking.event.EventLogger (not served): its events are the
 * Umeng events, recorded by the MobclickAgent stand-in.
 */
package com.tracking.event;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class EventLogger {

    public static void logEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void logEventParams(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }
}
