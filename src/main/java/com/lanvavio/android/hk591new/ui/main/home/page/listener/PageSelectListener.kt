package com.lanvavio.android.hk591new.ui.main.home.page.listener

/**
 * Told which home list tab became the current one.
 */
interface PageSelectListener {

    fun onPageSelected(position: Int)
}
