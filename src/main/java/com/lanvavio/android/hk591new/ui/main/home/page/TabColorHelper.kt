package com.lanvavio.android.hk591new.ui.main.home.page

import androidx.core.content.ContextCompat
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseApplication

/**
 * The colour of a home list tab's title: the selected colour for the tab at the current page, the
 * plain one for the others.
 */
object TabColorHelper {

    fun getTextColor(position: Int, tabIndex: Int): Int = ContextCompat.getColor(
        BaseApplication.getInstance(),
        if (position == tabIndex) R.color.text_level_1_selected else R.color.text_level_1
    )
}
