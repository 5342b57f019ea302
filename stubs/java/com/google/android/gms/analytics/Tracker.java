/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker, its
 * implementation not served): send records the hit, with the tracker's screen name, in
 * GoogleAnalytics.HITS; the settings are kept and nothing goes out.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private long sessionTimeout;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("tracker", trackingId);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        GoogleAnalytics.HITS.add(hit);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Only stores the flag, unlike the real tracker, which installs an uncaught-exception handler
     * that reports crashes.
     */
    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        this.advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }
}
