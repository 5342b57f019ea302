/*
 * Stand-in for the event tracker com.analytics.event.EventTracker (not served): track is the Umeng
 * event, recorded by the MobclickAgent stand-in.
 */
package com.analytics.event;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventTracker {

    public static void track(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
