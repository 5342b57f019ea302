/*
 * Tells DiffUtil that two House entries are the same row when their ids match. A row needs no
 * rebind when ObjectUtils.equals finds the entries equal, which compares every field through
 * House.equals.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter

import androidx.recyclerview.widget.DiffUtil
import com.lanvavio.android.hk591new.ui.main.home.hot.House
import com.blankj.utilcode.util.ObjectUtils

class HotSaleHouseDiffCallback : DiffUtil.ItemCallback<House>() {
    override fun areItemsTheSame(oldItem: House, newItem: House): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: House, newItem: House): Boolean {
        return ObjectUtils.equals(oldItem, newItem)
    }

}
