package com.lanvavio.android.hk591new.ui.main.home.page

import androidx.viewpager2.widget.ViewPager2

/**
 * Sets up the home list pager: the given number of pages on each side of the current one stay
 * built, so swiping between the lists does not reload them.
 */
object ViewPagerHelper {

    fun configure(viewPager: ViewPager2, offscreenPages: Int) {
        viewPager.offscreenPageLimit = offscreenPages
    }
}
