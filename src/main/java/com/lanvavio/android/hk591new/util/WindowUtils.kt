/*
 * Adjusts window presentation: it hides system bars and sets the display cutout mode on Android P
 * and later, and it sizes a view to match the status bar height. Both methods apply changes by
 * writing the LayoutParams object back after editing it.
 */
package com.lanvavio.android.hk591new.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup

object WindowUtils {
    /**
     * Hide the status and navigation bars on Android P+ and apply the given cutout mode.
     */
    fun setCutoutMode(activity: Activity, mode: Int) {
        try {
            // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip every
            // change, including the system bar flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                val decorView = window.decorView
                // The combined flags lay content out under the status bar and hide both the status
                // bar and the navigation bar.
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = mode
                // Reassigning the attributes is what makes the window apply the edited cutout
                // mode. Editing lp alone would not update the window.
                window.attributes = lp
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Apply the status bar height as the height of a view's LayoutParams.
     */
    fun applyStatusBarHeight(context: Context?, view: View?) {
        if (context == null) return
        // Looks up the framework dimension by name. getIdentifier returns 0 when it is absent, and
        // the check below then skips the resize.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            val height = context.resources.getDimensionPixelSize(resId)
            if (height > 0 && view != null) {
                val lp = view.layoutParams
                // The view is stretched to full width and given a height equal to the status bar's
                // pixel height, for example 63 px on a device where that dimension resolves to 63.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = height
                // Assigning layoutParams again asks the view to lay itself out with the new size.
                view.layoutParams = lp
            }
        }
    }
}
