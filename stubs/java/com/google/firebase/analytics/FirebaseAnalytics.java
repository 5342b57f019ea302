/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics, not served):
 * logEvent records the event and its parameters in EVENTS and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class FirebaseAnalytics {

    /** Every logged event in order, as "name {param=value, ...}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        // Any name is recorded, even null or overlong; Firebase Analytics drops events whose names
        // break its naming rules.
        EVENTS.add(name + " " + values);
    }
}
