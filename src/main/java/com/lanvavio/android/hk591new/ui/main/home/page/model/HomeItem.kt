package com.lanvavio.android.hk591new.ui.main.home.page.model

/**
 * One row of the home page's list, known by its id (HomeDiffCallback matches rows by it).
 */
data class HomeItem(val id: String)
