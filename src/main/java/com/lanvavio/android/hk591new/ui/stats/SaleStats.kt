/*
 * Reads and writes one SharedPreferences file, which is fetched through the application on every
 * access, so no context is held.
 */
package com.lanvavio.android.hk591new.ui.stats

import android.content.Context
import com.lanvavio.android.hk591new.base.BaseApplication
import kotlin.random.Random

/**
 * The sale-detail test group the user belongs to ("A" or "B", drawn once and kept), which the
 * conversion events carry, and the interval in seconds at which the collected statistics are
 * reported. clearEvents forgets the stored state, so a new group is drawn.
 */
object SaleStats {

    private const val PREFS = "sale_stats"
    private const val KEY_GROUP = "group_name"
    private const val KEY_INTERVAL = "report_interval"

    private val prefs
        get() = BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getGroupName(): String {
        // A missing or empty stored value counts as no group yet.
        var group = prefs.getString(KEY_GROUP, "") ?: ""
        if (group.isEmpty()) {
            group = if (Random.nextBoolean()) "A" else "B"
            // apply writes to disk in the background, but the next read already sees the new
            // value.
            prefs.edit().putString(KEY_GROUP, group).apply()
        }
        return group
    }

    fun setReportInterval(seconds: Int) {
        prefs.edit().putInt(KEY_INTERVAL, seconds).apply()
    }

    fun clearEvents() {
        // Clears every key in the file, the report interval as well as the group.
        prefs.edit().clear().apply()
    }
}
