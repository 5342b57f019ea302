/*
 * Makes a link inside a message-centre row clickable. A tap builds a Bundle from the MessageItem,
 * hands it with CommonBrowserActivity to ActivityLauncher.launch using the adapter's context, and
 * then records a click event through EventTracker. While drawn, the span renders blue and
 * underlined.
 */
package com.lanvavio.android.hk591new.adapter

import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanvavio.android.hk591new.model.MessageItem
import com.lanvavio.android.hk591new.util.ActivityLauncher
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity

class LinkClickSpan(private val message: MessageItem, private val adapter: MessageCenterAdapter,
        private val holder: RecyclerView.ViewHolder) : ClickableSpan() {
    override fun onClick(widget: View) {
        val bundle = Bundle()
        bundle.putString("url", message.url)
        // An empty or null page title falls back to 公告發佈, so "title" is always present in the
        // Bundle.
        if (!TextUtils.isEmpty(message.pageTitle)) {
            bundle.putString("title", message.pageTitle)
        } else {
            bundle.putString("title", "公告發佈")
        }
        if (!TextUtils.isEmpty(message.strMode)) {
            bundle.putString("str_mode", message.strMode)
        }
        // Only the exact string "1" sets the flag; anything else, null included, stores false, so
        // the key is always present.
        if (!TextUtils.isEmpty(message.showHead) && message.showHead == "1") {
            bundle.putBoolean("is_show_head", true)
        } else {
            bundle.putBoolean("is_show_head", false)
        }
        if (!TextUtils.isEmpty(message.liuHaiScreen) && message.liuHaiScreen == "1") {
            bundle.putBoolean("is_app_adapter_liu_hai_screen", true)
        } else {
            bundle.putBoolean("is_app_adapter_liu_hai_screen", false)
        }
        // Optional keys are added only when non-empty, so the receiver sees them as absent rather
        // than blank.
        if (!TextUtils.isEmpty(message.jsInterfaceName)) {
            bundle.putString("java_script_interface_name", message.jsInterfaceName)
        }
        if (!TextUtils.isEmpty(message.gaFirstLevelName)) {
            bundle.putString("ga_first_level_name", message.gaFirstLevelName)
        }
        ActivityLauncher.launch(adapter.context, CommonBrowserActivity::class.java, bundle)
        EventTracker.trackEvent(adapter.context, "事件点击", "event_click", "点击链接")
    }

    /**
     * The cast requires the holder to be a MessageCenterAdapter.MessageViewHolder; any other
     * holder type throws ClassCastException here. If contentView is null, the redraw request is
     * skipped.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.BLUE
        ds.isUnderlineText = true
        (holder as MessageCenterAdapter.MessageViewHolder).contentView?.postInvalidate()
    }
}
