package com.lanvavio.android.hk591new.ui.main.home.hot

import org.json.JSONObject

/**
 * Reads the hot-sale reply: {"status", "code", "msg", "data": {"timestamp", "house": [...],
 * "sale_count", "records", "target"}}. parse() gives null for a body that is not JSON.
 */
class HotSaleModelParser(private val result: String) {

    fun parse(): HotSaleModel? {
        val json = try {
            JSONObject(result)
        } catch (e: Exception) {
            return null
        }
        val data = json.optJSONObject("data") ?: JSONObject()
        val array = data.optJSONArray("house")
        val houses = ArrayList<House>()
        for (i in 0 until (array?.length() ?: 0)) {
            val h = array!!.optJSONObject(i) ?: continue
            houses.add(
                House(
                    h.optInt("id"), h.optInt("type"), h.optString("region"), h.optString("title"),
                    h.optString("cover_img"), h.optString("price"), h.optString("price_unit"), h.optInt("area"),
                    h.optString("area_unit"), h.optString("observation"), h.optString("video"), h.optString("interval")
                )
            )
        }
        return HotSaleModel(
            json.optString("status"), json.optInt("code"), json.optString("msg"), data.optString("timestamp"),
            houses, data.optInt("sale_count"), data.optInt("records"), data.optInt("target", 2)
        )
    }
}
