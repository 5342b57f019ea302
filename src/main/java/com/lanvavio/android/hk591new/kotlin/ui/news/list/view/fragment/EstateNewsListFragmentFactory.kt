/*
 * Hands out one list fragment per category id and keeps it, so later list builds for that category
 * get the same fragment back. clearViewCache drops every kept fragment, so the next create builds
 * new ones.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.list.view.fragment

import android.os.Bundle

/**
 * Builds the list page of one news category, with the arguments EstateNewsListFragment reads.
 * A category's page is kept until clearViewCache, so it keeps its view when the list is rebuilt.
 */
object EstateNewsListFragmentFactory {
    /**
     * A plain HashMap keyed by category id, with no locking, holding each fragment until it is
     * removed or cleared.
     */
    private val cache = HashMap<String, EstateNewsListFragment>()

    @JvmStatic
    fun clearViewCache() = cache.clear()

    @JvmStatic
    fun create(cateId: String, name: String, aid: String, keywordList: ArrayList<String>): EstateNewsListFragment {
        // A page still shown by a list left open beneath (list -> search -> list) is not handed to
        // the new list's pager, where it would show nothing.
        if (cache[cateId]?.isAdded == true) cache.remove(cateId)
        // A kept fragment comes back with the arguments it was first built with: after create("3",
        // "A", ...), a later create("3", "B", ...) returns the fragment whose name is still "A".
        return cache.getOrPut(cateId) {
            val fragment = EstateNewsListFragment()
            fragment.arguments = Bundle().apply {
                putString("cate_id", cateId)
                putString("name", name)
                putString("aid", aid)
                putStringArrayList("keyword_list", keywordList)
            }
            fragment
        }
    }
}
