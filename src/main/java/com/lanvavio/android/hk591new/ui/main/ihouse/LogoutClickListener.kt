/*
 * Dialog button handler that only records a cancel event for the logout dialog as a logged-in
 * user.
 */
package com.lanvavio.android.hk591new.ui.main.ihouse

import android.content.DialogInterface

import com.lanvavio.android.hk591new.util.AnalyticsTracker

internal object LogoutClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AnalyticsTracker.trackMyLoggedIn("登出彈窗", "取消")
    }
}
