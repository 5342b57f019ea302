package com.lanvavio.android.hk591new.ui.main.home.page.listener

import android.view.MotionEvent
import android.view.View

/**
 * Told of the touches on a home list.
 */
interface ItemStateListener {

    fun onTouch(view: View, event: MotionEvent)
}
