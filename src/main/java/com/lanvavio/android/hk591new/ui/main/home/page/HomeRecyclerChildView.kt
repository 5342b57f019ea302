/*
 * A ChildRecyclerView that sets up its own vertical LinearLayoutManager and a HomeListAdapter of
 * type "1" when constructed, then takes items through setData.
 */
package com.lanvavio.android.hk591new.ui.main.home.page

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

import com.lanvavio.android.hk591new.ui.main.home.adapter.HomeListAdapter
import com.lanvavio.android.hk591new.ui.main.home.view.recycler.ChildRecyclerView

class HomeRecyclerChildView : ChildRecyclerView {

    private var adapter: HomeListAdapter<Any>? = null

    /**
     * Passes null attributes, so the delegated constructor uses defStyle -1.
     */
    constructor(context: Context) : this(context, null as AttributeSet?)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = -1) : super(
        context,
        attrs,
        defStyle
    ) {
        layoutManager = LinearLayoutManager(getContext())
        adapter = HomeListAdapter("1")
        setAdapter(adapter)
    }

    /**
     * The adapter is created in the constructor, so it is set by the time this runs.
     */
    fun setData(list: List<Any>) {
        adapter?.setItems(list)
    }
}
