/*
 * Stand-in for the event tracker com.analytics.tracking.EventTracker (not served): onEvent is the
 * Umeng event, recorded by the MobclickAgent stand-in.
 */
package com.analytics.tracking;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventTracker {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
