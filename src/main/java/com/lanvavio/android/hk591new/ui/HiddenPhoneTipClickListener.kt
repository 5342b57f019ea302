package com.lanvavio.android.hk591new.ui

import android.view.View
import android.widget.Toast
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity

/**
 * Shows the toast through the posting form on screen rather than the clicked view's context.
 */
object HiddenPhoneTipClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = HousePublishActivity.getCurrent()
        Toast.makeText(context, "隱藏手機號碼，租客只能通過email或者固定電話聯絡閣下", Toast.LENGTH_LONG).show()
    }
}
