/*
 * check acts only when the application reports no login; it then asks LoginManager to auto-login
 * with null as its argument, and when the user is logged in it does nothing.
 */
package com.lanvavio.android.hk591new.utils

import android.app.Activity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.filter.LoginManager

/**
 * Run when a screen that needs the login comes back to the front: a login dropped while the app
 * was in the background is renewed with the saved account in the background.
 */
class ResumeChecker {
    companion object {
        fun check(activity: Activity) {
            if (!BaseApplication.getInstance().isLogin()) {
                LoginManager.getInstance(activity).autoLogin(null)
            }
        }
    }
}
