/*
 * Lets DiffUtil treat items with the same id as one row, and redraw that row only when HomeItem
 * equality reports changed contents.
 */
package com.lanvavio.android.hk591new.ui.main.home.page

import androidx.recyclerview.widget.DiffUtil
import com.lanvavio.android.hk591new.ui.main.home.page.model.HomeItem

class HomeDiffCallback : DiffUtil.ItemCallback<HomeItem>() {
    override fun areContentsTheSame(oldItem: HomeItem, newItem: HomeItem): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: HomeItem, newItem: HomeItem): Boolean {
        return oldItem.id == newItem.id
    }
}
