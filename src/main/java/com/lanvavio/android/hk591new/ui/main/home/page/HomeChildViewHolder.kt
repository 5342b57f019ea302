/*
 * Hosts a ViewPager2 of list fragments, one per tab name, inside a list row, and keeps the three
 * tab indicators, the tab text colours and each fragment's loading flag in step with the selected
 * page. bindData rebuilds the fragment list and adapter from the data, then selects the starting
 * page and runs the page-change handler itself. The holder observes the given lifecycle, and on
 * destroy it unregisters the page callback and clears the cache.
 */
package com.lanvavio.android.hk591new.ui.main.home.page

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.ui.main.home.page.model.HomeChildData
import com.lanvavio.android.hk591new.ui.main.home.page.adapter.ChildPagerAdapter
import com.lanvavio.android.hk591new.ui.main.home.page.listener.ItemEventListener
import com.lanvavio.android.hk591new.ui.main.home.page.listener.ItemStateListener
import com.lanvavio.android.hk591new.ui.main.home.page.listener.PageSelectListener
import com.lanvavio.android.hk591new.ui.main.home.view.recycler.ChildRecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeChildViewHolder(
    itemView: View,
    private val fragmentManager: FragmentManager,
    private val lifecycle: Lifecycle,
    val pageListener: PageSelectListener?,
    val itemListener: ItemEventListener?,
    val stateListener: ItemStateListener?,
) : BaseViewHolder(itemView), DefaultLifecycleObserver {
    /**
     * Null when the layout has no R.id.vp_list, so every use checks for null first.
     */
    var viewPager: ViewPager2? = getViewOrNull(R.id.vp_list)
        private set
    private val pageChangeListener: PageChangeListenerImpl
    private val fragments = ArrayList<HomeListFragment>()
    /**
     * Cleared at the start of each bindData, so it only makes a repeated tab name within one bind
     * reuse the same fragment instance.
     */
    private val fragmentCache = HashMap<String, HomeListFragment>()

    init {
        pageChangeListener = object : PageChangeListenerImpl() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions 0, 1 and 2 map to buy, rent and sale, so any other position hides all
                // three indicators.
                getViewOrNull<View>(R.id.v_buy)?.visibility =
                    if (position == 0) View.VISIBLE else View.INVISIBLE
                getViewOrNull<View>(R.id.v_rent)?.visibility =
                    if (position == 1) View.VISIBLE else View.INVISIBLE
                getViewOrNull<View>(R.id.v_sale)?.visibility =
                    if (position == 2) View.VISIBLE else View.INVISIBLE

                getViewOrNull<TextView>(R.id.tv_buy)?.setTextColor(TabColorHelper.getTextColor(position, 0))
                getViewOrNull<TextView>(R.id.tv_rent)?.setTextColor(TabColorHelper.getTextColor(position, 1))
                getViewOrNull<TextView>(R.id.tv_sale)?.setTextColor(TabColorHelper.getTextColor(position, 2))

                // 只有当前选中的页面为 true，其余为 false
                this@HomeChildViewHolder.fragments.forEachIndexed { index, fragment ->
                    fragment.setLoading(index == position)
                }

                // Runs after the local tab state is updated, so the outer listener sees the
                // indicators already switched.
                pageListener?.onPageSelected(position)
            }
        }
        viewPager?.let { ViewPagerHelper.configure(it, 2) }

        // Runs after the listener and helper setup so that page changes reach the handler above.
        viewPager?.registerOnPageChangeCallback(pageChangeListener)

        // 注册生命周期监听，用于自动清理资源
        lifecycle.addObserver(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindData(data: HomeChildData) {
        Log.d("HomeChildViewHolder", "bindData $this")
        // 1. 更新内部缓存
        fragments.clear()
        fragmentCache.clear()
        // Each distinct tab name gets a new fragment with its listeners attached, and a repeated
        // name reuses the first one made.
        data.tabs.forEach { typeName ->
            val fragment = fragmentCache.getOrPut(typeName) {
                HomeListFragment().apply {
                    this.arguments = Bundle().apply {
                        // For example, "新盘" becomes type "8".
                        putString("type", typeName.toPageType())
                    }
                    itemListener?.let { setScrollListener(it) }
                    stateListener?.let { setTouchListener(it) }
                }
            }
            fragments.add(fragment)
        }
        viewPager?.adapter =
            ChildPagerAdapter(fragments, data.tabs, fragmentManager, lifecycle)
        // The handler is also called directly below, so indicators and loading flags are set even
        // when the pager raises no callback for this index.
        viewPager?.setCurrentItem(data.currentIndex)
        pageChangeListener.onPageSelected(data.currentIndex)
    }

    fun release() {
        viewPager?.unregisterOnPageChangeCallback(pageChangeListener)
        fragmentCache.clear()
    }

    fun getCurrentChildRecyclerView(): ChildRecyclerView? {
        if (viewPager == null) return null
        // Guards against reading past the list, for example before the first bindData, when the
        // list is empty and currentItem is 0.
        if (viewPager!!.currentItem >= fragments.size) return null
        return fragments[viewPager!!.currentItem].getRecyclerView()
    }

    /**
     * Returns the live internal list, which is cleared and refilled by the next bindData.
     */
    fun getFragmentList(): List<HomeListFragment> {
        return fragments
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
    }

    private fun String.toPageType(): String {
        return when (this) {
            "买楼" -> "2"
            "租屋" -> "1"
            "新盘" -> "8"
            else -> "1"
        }
    }
}
