/*
 * Sends one Firebase Analytics event carrying a single string parameter. When no context is given
 * it falls back to BaseApplication.getInstance().
 */
package com.lanvavio.android.hk591new.util

import android.content.Context
import android.os.Bundle

import com.lanvavio.android.hk591new.base.BaseApplication
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsUtils {

    @JvmStatic
    fun logEvent(context: Context?, eventName: String, paramName: String, paramValue: String) {
        val params = Bundle()
        params.putString(paramName, paramValue)
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
        } else {
            FirebaseAnalytics.getInstance(BaseApplication.getInstance()).logEvent(eventName, params)
        }
    }

}
