package com.lanvavio.android.hk591new.ui.main.home.page.listener

import androidx.recyclerview.widget.RecyclerView

/**
 * Told of a home list's scrolling.
 */
interface ItemEventListener {

    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)

    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
}
