/*
 * Stand-in for the analytics agent com.stats.agent.StatsAgent (not served): onEvent is the Umeng
 * event, recorded by the MobclickAgent stand-in.
 */
package com.stats.agent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class StatsAgent {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
