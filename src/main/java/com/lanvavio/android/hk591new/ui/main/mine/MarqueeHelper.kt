/*
 * Builds the notice strip on the first show and reuses it while it stays attached. setText and
 * setShowGif only store values, and the strip picks them up on the next show. A tap removes the
 * strip from the content view, so the following show finds no parent and builds a fresh one.
 */
package com.lanvavio.android.hk591new.ui.main.mine

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanvavio.android.hk591new.R

/**
 * A one-line notice across the top of the screen it is bound to (the user centre's plan
 * reminders): an alert (an expiring plan) in the alert colour, other notices in the plain one,
 * with the animated-gift mark when the notice comes with one. A tap closes it.
 */
class MarqueeHelper(private var activity: Activity) {

    private var text: String? = null
    private var showGif: String? = null
    private var strip: TextView? = null

    /**
     * Swaps the activity the strip is built in only when one is passed; null keeps the current
     * activity.
     */
    fun bind(activity: Activity?, page: String) {
        if (activity != null) {
            this.activity = activity
        }
    }

    fun setText(text: String?) {
        this.text = text
    }

    fun setShowGif(showGif: String?) {
        this.showGif = showGif
    }

    fun show(alert: Boolean) {
        // An empty or null text, or a finishing activity, shows nothing and leaves any existing
        // strip as it is.
        if (TextUtils.isEmpty(text) || activity.isFinishing) {
            return
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        var view = strip
        // A strip with no parent was removed by a tap, so a new one is built instead of reusing
        // it.
        if (view == null || view.parent == null) {
            view = TextView(activity)
            view.id = R.id.marquee_notice
            view.setSingleLine(true)
            view.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
            // Marquee scrolling only runs on a selected view, so the strip is marked selected.
            view.isSelected = true
            view.gravity = Gravity.CENTER_VERTICAL
            val padding = activity.resources.getDimensionPixelSize(R.dimen.dp_15)
            view.setPadding(padding, padding / 2, padding, padding / 2)
            view.setOnClickListener { v -> (v.parent as? ViewGroup)?.removeView(v) }
            // Added into the activity's content frame with top gravity, so it lies over the top of
            // the page instead of pushing the page down.
            content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            strip = view
        }
        view.text = text
        view.setBackgroundColor(ContextCompat.getColor(activity,
            if (alert) R.color.marquee_alert_bg else R.color.marquee_notice_bg))
        view.setTextColor(ContextCompat.getColor(activity, R.color.marquee_text))
        view.setCompoundDrawablesWithIntrinsicBounds(
            if (showGif == "1") R.drawable.ic_marquee_gift else 0, 0, 0, 0)
        view.visibility = View.VISIBLE
    }
}
