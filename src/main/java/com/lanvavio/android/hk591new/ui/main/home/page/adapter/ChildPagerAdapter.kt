package com.lanvavio.android.hk591new.ui.main.home.page.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One page per home list fragment, in the order of the tab names.
 */
class ChildPagerAdapter(
    private val fragments: List<Fragment>,
    private val tabs: List<String>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    // Ids follow the tab names, so a rebind with other tabs builds their pages anew.
    override fun getItemId(position: Int): Long = tabs[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = tabs.any { it.hashCode().toLong() == itemId }
}
