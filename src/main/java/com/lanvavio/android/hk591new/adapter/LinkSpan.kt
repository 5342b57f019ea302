/*
 * Clickable span that MessageCenterAdapter places over a message's district text. A click opens
 * BrowserActivity from the adapter's context, with a fixed title and the message's district as the
 * "url" extra. When drawn, the span appears blue and underlined and asks the row's content view to
 * redraw.
 */
package com.lanvavio.android.hk591new.adapter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.lanvavio.android.hk591new.model.SearchFilter
import com.lanvavio.android.hk591new.ui.BrowserActivity

class LinkSpan internal constructor(
        private val message: SearchFilter,
        private val adapter: MessageCenterAdapter,
        private val position: Int,
        private val holder: RecyclerView.ViewHolder) : ClickableSpan() {

    override fun onClick(widget: View) {
        val intent = Intent(adapter.context, BrowserActivity::class.java)
        val bundle = Bundle()
        bundle.putString("title", "公告發佈")
        bundle.putString("url", message.district)

        intent.putExtras(bundle)
        adapter.context.startActivity(intent)
    }

    /**
     * The cast assumes the holder is a MessageViewHolder, which holds because the adapter only
     * creates spans for that holder type.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.BLUE
        ds.isUnderlineText = true

        (holder as MessageCenterAdapter.MessageViewHolder).contentView?.postInvalidate()
    }
}
