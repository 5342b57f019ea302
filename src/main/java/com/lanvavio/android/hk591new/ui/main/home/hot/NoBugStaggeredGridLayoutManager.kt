package com.lanvavio.android.hk591new.ui.main.home.hot

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The hot-sale grid's layout manager. A page that replaces the list while a layout pass runs can
 * leave the pass with stale positions; the pass is then dropped (the next one lays out the new
 * list) instead of crashing the dialog.
 */
class NoBugStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("NoBugStaggeredGrid", "layout dropped", e)
        }
    }
}
