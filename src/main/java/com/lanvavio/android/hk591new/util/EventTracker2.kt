package com.lanvavio.android.hk591new.util

import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.network.HttpRequestManager

/**
 * Browse statistics sent to the server when a screen is left or a batch of list items was shown:
 * when it started (epoch seconds), the listing type, the page it was seen on, the post id (or the
 * shown ids joined with '#'), the seconds spent, and how often chat, phone and WhatsApp were tapped.
 */
object EventTracker2 {

    @JvmStatic
    fun report(startTime: String?, type: String?, page: String?, postId: String?, stayTime: String?,
               imClicks: String?, phoneClicks: String?, whatsAppClicks: String?) {
        val params = HashMap<String, String>()
        params["access_token"] = BaseApplication.getInstance().userInfo.getAccessToken()
        params["start_time"] = startTime ?: ""
        params["type"] = type ?: ""
        params["browse_from"] = page ?: ""
        params["post_id"] = postId ?: ""
        params["browse_time"] = stayTime ?: ""
        params["im"] = imClicks ?: ""
        params["phone"] = phoneClicks ?: ""
        params["whatsapp"] = whatsAppClicks ?: ""
        params["device"] = "android"
        HttpRequestManager.getInstance().post(ApiUrls.BROWSE_STATS_URL, params, null)
    }

    @JvmStatic
    fun track(startTime: String?, type: String?, page: String?, postId: String?, stayTime: String?,
              imClicks: String?, phoneClicks: String?, whatsAppClicks: String?) =
        report(startTime, type, page, postId, stayTime, imClicks, phoneClicks, whatsAppClicks)

    @JvmStatic
    fun reportStay(startTime: String?, type: String?, page: String?, postId: String?, stayTime: String?,
                   imClicks: String?, phoneClicks: String?, whatsAppClicks: String?) =
        report(startTime, type, page, postId, stayTime, imClicks, phoneClicks, whatsAppClicks)

    @JvmStatic
    fun reportPageStay(startTime: String?, type: String?, page: String?, postId: String?, stayTime: String?,
                       imClicks: String?, phoneClicks: String?, whatsAppClicks: String?) =
        report(startTime, type, page, postId, stayTime, imClicks, phoneClicks, whatsAppClicks)
}
