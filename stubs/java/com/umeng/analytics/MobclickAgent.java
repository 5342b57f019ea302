/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry here
 * serves: it records each call in EVENTS and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Every call in order, as "onEvent id", "onEvent id label", "onEvent id {map}", "onResume Name", "onPause Name". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        EVENTS.add("onEvent " + eventId + " " + map);
    }

    public static void onResume(Context context) {
        EVENTS.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        EVENTS.add("onPause " + context.getClass().getSimpleName());
    }
}
