package com.lanvavio.android.hk591new.ui.main.home.page.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanvavio.android.hk591new.model.House
import com.lanvavio.android.hk591new.ui.newhouse.list.model.NewHouseItem
import org.json.JSONObject

/**
 * Turns a home list reply ({"status", "data": {"items", "total"}}) into its rows: new homes
 * (NewHouseItem) for list type "8", listings (House) otherwise.
 */
class ListViewModel {

    fun fetchPage(listType: String, result: String): ListEntity {
        val json = try {
            JSONObject(result)
        } catch (e: Exception) {
            return ListEntity("0", emptyList(), 0)
        }
        val data = json.optJSONObject("data") ?: JSONObject()
        val array = data.optJSONArray("items")
        val items = ArrayList<MultiItemEntity>()
        for (i in 0 until (array?.length() ?: 0)) {
            val item = array!!.optJSONObject(i) ?: continue
            if (listType == "8") {
                items.add(NewHouseItem(item))
            } else {
                val map = HashMap<String, String>()
                item.keys().forEach { key -> map[key] = item.optString(key) }
                items.add(House.fromMap(map))
            }
        }
        return ListEntity(json.optString("status"), items, data.optString("total").toIntOrNull() ?: 0)
    }

    /** One page: the reply's status code, its rows and the list's total. */
    class ListEntity(private val code: String, private val items: List<MultiItemEntity>, private val total: Int) {
        fun code() = code
        fun items() = items
        fun total() = total
    }
}
