/*
 * Shows a two-tab screen with a pager that cannot be swiped, so the page changes only when a tab
 * label is tapped. The screen opens on the allocation page (index 1). Each tab handler swaps the
 * text and background colors of the two labels, so the tapped tab takes the pair the other had,
 * and then moves the pager. The one AllocationFragment instance is shared by the adapter and the
 * allocation tab handler, so its loadData call reaches the page that is actually shown.
 */
package com.lanvavio.android.hk591new.kotlin.ui.account.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.kotlin.ui.account.fragment.AccountBindFragment
import com.lanvavio.android.hk591new.kotlin.ui.account.fragment.AllocationFragment
import com.lanvavio.android.hk591new.widget.SlideViewPager
import com.valtavik.fast.adapter.BaseFragmentPagerAdapter

/**
 * desc   : 子账号管理
 */
class ChildAccountActivity : BaseAppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden when the screen first opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_child_account)
        init()
    }

    private fun init(){
        findViewById<ImageView>(R.id.ivLeft)?.setOnClickListener { onBackClick(this, it) }
        findViewById<TextView>(R.id.tvAccountBind)?.setOnClickListener { onAccountBindTabClick(this, it) }
        // Kept as a single instance so the fragment added to the adapter is the same one that the
        // allocation click handler reloads.
        val allocationFragment = AllocationFragment()
        findViewById<TextView>(R.id.tvAllocation)?.setOnClickListener { onAllocationTabClick(this, allocationFragment, it) }
        val adapter = BaseFragmentPagerAdapter(supportFragmentManager)
        // List order sets the pager indices, with 0 for account binding and 1 for allocation; both
        // tab handlers rely on these indices.
        adapter.addFragments(arrayListOf<Fragment>(AccountBindFragment(), allocationFragment))
        // Swiping is off, so the tab colors cannot get out of step with the page shown.
        findViewById<SlideViewPager>(R.id.viewPager)?.setIsScroll(false)
        findViewById<SlideViewPager>(R.id.viewPager)?.setAdapter(adapter)
        // Opens on allocation, and the colors below match what onAllocationTabClick sets.
        findViewById<SlideViewPager>(R.id.viewPager)?.setCurrentItem(1)
        findViewById<TextView>(R.id.tvAllocation)?.setTextColor(Color.parseColor("#ff8000"))
        findViewById<TextView>(R.id.tvAllocation)?.setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tvAccountBind)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tvAccountBind)?.setBackgroundColor(Color.parseColor("#ff8000"))
    }

    private fun onBackClick(context: Activity, view: View){
        context.finish()
    }
    //账号绑定tab点击
    private fun onAccountBindTabClick(context: Activity, view: View){
        context.findViewById<TextView>(R.id.tvAccountBind)?.setTextColor(Color.parseColor("#ff8000"))
        context.findViewById<TextView>(R.id.tvAccountBind)?.setBackgroundColor(Color.parseColor("#ffffff"))
        context.findViewById<TextView>(R.id.tvAllocation)?.setTextColor(Color.parseColor("#ffffff"))
        context.findViewById<TextView>(R.id.tvAllocation)?.setBackgroundColor(Color.parseColor("#ff8000"))
        // Moving to the binding page does not trigger any reload.
        context.findViewById<SlideViewPager>(R.id.viewPager)?.setCurrentItem(0)
    }
    //分配tab点击
    private fun onAllocationTabClick(context: Activity, fragment: AllocationFragment, view: View){
        context.findViewById<TextView>(R.id.tvAllocation)?.setTextColor(Color.parseColor("#ff8000"))
        context.findViewById<TextView>(R.id.tvAllocation)?.setBackgroundColor(Color.parseColor("#ffffff"))
        context.findViewById<TextView>(R.id.tvAccountBind)?.setTextColor(Color.parseColor("#ffffff"))
        context.findViewById<TextView>(R.id.tvAccountBind)?.setBackgroundColor(Color.parseColor("#ff8000"))
        // Reloads only when switching away from page 0. Tapping allocation while it is already
        // shown, including right after startup, does not call loadData.
        if(context.findViewById<SlideViewPager>(R.id.viewPager) != null){
            if(context.findViewById<SlideViewPager>(R.id.viewPager)!!.getCurrentItem() == 0){
                fragment.loadData()
            }
        }
        context.findViewById<SlideViewPager>(R.id.viewPager)?.setCurrentItem(1)
    }
}
