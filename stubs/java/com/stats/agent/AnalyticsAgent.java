/*
 * Stand-in for the analytics agent com.stats.agent.AnalyticsAgent (not served): track(context,
 * id, label) is the Umeng event, recorded by the MobclickAgent stand-in.
 */
package com.stats.agent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsAgent {

    public static void track(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
