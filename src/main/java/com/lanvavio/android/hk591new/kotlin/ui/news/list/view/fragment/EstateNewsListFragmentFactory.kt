package com.lanvavio.android.hk591new.kotlin.ui.news.list.view.fragment

import android.os.Bundle

/**
 * Builds the list page of one news category, with the arguments EstateNewsListFragment reads.
 */
object EstateNewsListFragmentFactory {
    @JvmStatic
    fun create(cateId: String, name: String, aid: String, keywordList: ArrayList<String>): EstateNewsListFragment {
        val fragment = EstateNewsListFragment()
        fragment.arguments = Bundle().apply {
            putString("cate_id", cateId)
            putString("name", name)
            putString("aid", aid)
            putStringArrayList("keyword_list", keywordList)
        }
        return fragment
    }
}
