package com.lanvavio.android.hk591new.ui.main.home.page.model

/**
 * The home list pager's content: the tab names in order ("买楼", "租屋", "新盘") and the tab shown
 * first.
 */
data class HomeChildData(val tabs: List<String>, val currentIndex: Int = 0)
