package com.lanvavio.android.hk591new.util

import android.content.Context

import com.umeng.analytics.MobclickAgent

/**
 * Event statistics. The four-argument calls name an event by its display name and its id, with a
 * label: the event goes to the analytics SDK under its id ("rent", "sale", "event_click"...) with
 * the label; the display name is how the id is listed in the analytics console. The two-argument
 * calls are Google Analytics page events (AnalyticsTracker).
 */
object EventTracker {

    @JvmStatic
    fun trackEvent(context: Context?, name: String?, id: String, label: String?) {
        MobclickAgent.onEvent(context, id, label)
    }

    @JvmStatic
    fun trackEvent(action: String?, label: String?) {
        AnalyticsTracker.trackMainPage(action, label)
    }

    @JvmStatic
    fun trackLoggedIn(action: String?, label: String?) {
        AnalyticsTracker.trackMyLoggedIn(action, label)
    }

    @JvmStatic
    fun trackLoggedOut(action: String?, label: String?) {
        AnalyticsTracker.trackMyGuest(action, label)
    }

    /**
     * The same event for a listing shared with a cooperating agency: its own id, id + "_coop".
     */
    @JvmStatic
    fun trackEntryWithCoop(context: Context?, name: String?, id: String, label: String?) {
        trackEvent(context, name, id + "_coop", label)
    }

    @JvmStatic
    fun logEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun track(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackClick(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun sendEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackPage(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackPageEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackTotal(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun logTotalEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun logContactEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackRecommendEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackPushRecommendEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackEntry(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackVideoEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun trackObservation360Event(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun sendStayEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)

    @JvmStatic
    fun sendExposureEvent(context: Context?, name: String?, id: String, label: String?) = trackEvent(context, name, id, label)
}
