/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): its
 * implementation (play-services-analytics-impl) is not served. It hands out Trackers that record
 * their hits in HITS and send nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    /** Every hit sent through any tracker, in order. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker newTracker(int configResId) {
        // The resource number itself becomes the tracking id; the real library reads the tracker's
        // settings from that XML resource.
        return new Tracker(String.valueOf(configResId));
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
