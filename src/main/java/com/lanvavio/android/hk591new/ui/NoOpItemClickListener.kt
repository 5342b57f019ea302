/*
 * Shared stateless list item click listener that ignores the position, id and views passed in.
 */
package com.lanvavio.android.hk591new.ui

import android.view.View
import android.widget.AdapterView

object NoOpItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Do nothing
    }
}
