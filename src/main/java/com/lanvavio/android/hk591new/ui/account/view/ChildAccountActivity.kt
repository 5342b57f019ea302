/*
 * Hosts a two-page pager that shows an account-binding page at index 0 and an allocation page at
 * index 1, and opens on the allocation page. Two text views act as tabs. Each tab's click handler
 * swaps orange and white between the two tabs and moves the pager. The allocation handler also
 * asks the allocation page to reload its data when leaving page 0. The selected tab exists only as
 * view colours, so any new way of switching pages must set both colour pairs.
 */
package com.lanvavio.android.hk591new.ui.account.view

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.ui.account.fragment.AccountBindFragment
import com.lanvavio.android.hk591new.ui.account.fragment.AllocationFragment
import com.valtavik.fast.adapter.BaseFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_child_account.*

class ChildAccountActivity : BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_child_account)
        setupViews()
    }

    private fun setupViews(){
        ivLeft?.setOnClickListener {
            finish()
        }

        // Selecting the bind tab makes it white with orange text and gives the allocation tab the
        // inverse colours.
        tvAccountBind?.setOnClickListener {
            tvAccountBind?.setTextColor(Color.parseColor("#ff8000"))
            tvAccountBind?.setBackgroundColor(Color.WHITE)
            tvAllocation?.setTextColor(Color.WHITE)
            tvAllocation?.setBackgroundColor(Color.parseColor("#ff8000"))
            viewPager?.currentItem = 0

        }

        // After recreation the pager may hold a restored instance, so the reload in the allocation
        // click handler looks up the page actually shown and falls back to this one.
        val fragment = AllocationFragment()
        tvAllocation?.setOnClickListener {
            tvAllocation?.setTextColor(Color.parseColor("#ff8000"))
            tvAllocation?.setBackgroundColor(Color.WHITE)
            tvAccountBind?.setTextColor(Color.WHITE)
            tvAccountBind?.setBackgroundColor(Color.parseColor("#ff8000"))
            // Reload the allocation page when switching to it from the first tab
            if (viewPager!=null && viewPager!!.currentItem == 0){
                (supportFragmentManager.fragments.filterIsInstance<AllocationFragment>().firstOrNull() ?: fragment).loadAllocationData()
            }
            viewPager?.currentItem = 1

        }

        val mAdapter = BaseFragmentPagerAdapter(supportFragmentManager)
        val mList = mutableListOf<Fragment>()
        mList.add(AccountBindFragment())
        // The order matters because the click handlers and the currentItem values assume the bind
        // page is at 0 and the allocation page is at 1.
        mList.add(fragment)
        mAdapter.a(mList)
        viewPager?.setIsScroll(false)
        viewPager?.adapter = mAdapter
        viewPager?.currentItem = 1
        // These starting colours match the starting page 1, so they repeat the allocation
        // handler's colours without triggering its reload.
        tvAllocation?.setTextColor(Color.parseColor("#ff8000"))
        tvAllocation?.setBackgroundColor(Color.WHITE)
        tvAccountBind?.setTextColor(Color.WHITE)
        tvAccountBind?.setBackgroundColor(Color.parseColor("#ff8000"))
    }
}
