/*
 * Builds one statistics URL and hands it to HttpRequestManager.report: the type, the signed-in
 * user's id and the device time in epoch milliseconds are appended with "&" to ApiUrls.STATS_URL
 * as they are, with no encoding.
 */
package com.lanvavio.android.hk591new.util

import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.network.HttpRequestManager

/**
 * Sends one statistic of the given type for the signed-in user (type 3 a listing modified, 4 the
 * album opened, 5 the update pack opened), the same way the publish and points screens send theirs.
 */
object TrackerUtil {

    @JvmStatic
    fun track(type: String) {
        HttpRequestManager.getInstance().report(ApiUrls.STATS_URL + "&type=" + type + "&user_id="
                + BaseApplication.getInstance().userInfo.getUserId() + "&client_time=" + System.currentTimeMillis())
    }
}
