/*
 * A single process-wide instance of the shared keyword history logic, bound to its own storage
 * entry name so its list stays apart from the new-home search's.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.search

import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.model.SearchHistoryManager

/**
 * The news search's keyword history: the new-home search's rules (newest first, no repeats, ten
 * at most), kept under its own entry.
 */
class SearchHistoryStore private constructor() : SearchHistoryManager("estate_news_search_history") {

    /**
     * Passes the key straight to the inherited getHistory.
     */
    fun getHistoryList(key: String) = getHistory(key)

    companion object {
        // Built once when the companion is first used; the private constructor makes getInstance
        // the only way to reach it.
        private val INSTANCE = SearchHistoryStore()

        fun getInstance() = INSTANCE
    }
}
