package com.lanvavio.android.hk591new.ui.main.home.page

import androidx.viewpager2.widget.ViewPager2

/**
 * A page callback with every method empty, so a listener overrides only what it needs.
 */
open class PageChangeListenerImpl : ViewPager2.OnPageChangeCallback()
