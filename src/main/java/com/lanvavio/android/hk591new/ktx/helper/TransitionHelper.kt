/*
 * Applies the finish slide animations right after a screen has called finish.
 */
package com.lanvavio.android.hk591new.ktx.helper

import android.app.Activity
import android.content.Context
import com.lanvavio.android.hk591new.R

/**
 * The slide a screen leaves with once it finished.
 */
object TransitionHelper {

    /**
     * A context that is not an Activity, such as the application context, gets no animation and
     * raises no error.
     */
    fun finishTransition(context: Context) {
        (context as? Activity)?.overridePendingTransition(R.anim.detail_finish_enter, R.anim.detail_finish_exit)
    }
}
