/*
 * Lists SearchFilter messages as rows showing a time and a content text. prependMessages inserts a
 * batch at the front and clearMessages empties the list; neither notifies the RecyclerView. When a
 * message has a district, the content shows city followed by district, with a LinkSpan over only
 * the district part. Tapping the content view also passes that message to the listener given to
 * setOnListItemClickListener.
 */
package com.lanvavio.android.hk591new.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.callback.SearchFilterCallback
import com.lanvavio.android.hk591new.model.SearchFilter

class MessageCenterAdapter(internal val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var messages: MutableList<SearchFilter>? = ArrayList()
    private var itemClickListener: SearchFilterCallback? = null

    fun clearMessages() {
        messages?.clear()
    }

    /**
     * The batch keeps its own order ahead of older messages: existing [A, B] plus [C, D] gives [C,
     * D, A, B].
     */
    fun prependMessages(list: List<SearchFilter>?) {
        if (list != null) {
            messages?.addAll(0, list)
        }
    }

    fun setOnListItemClickListener(onListItemClickListener: SearchFilterCallback) {
        itemClickListener = onListItemClickListener
    }

    override fun getItemCount(): Int {
        // Returns 0 for both a null list and an empty one.
        return if (messages != null && messages!!.size > 0) {
            messages!!.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with attach=false applies its layout params while leaving the
        // attaching to RecyclerView.
        val view = inflater.inflate(R.layout.item_message_center, parent, false)
        val holder = MessageViewHolder(view)
        holder.timeView = view.findViewById(R.id.tv_time) as TextView
        holder.contentView = view.findViewById(R.id.tv_content) as TextView
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageViewHolder) {
            messages?.let {
                if (it.size > position) {
                    val item = it[position]
                    holder.timeView?.text = "" + item.sort

                    // With no district there is nothing to link, so the row shows plain city text.
                    if (TextUtils.isEmpty(item.district)) {
                        holder.contentView?.text = "" + item.city
                    } else {
                        // 设置超链接
                        val linkText = item.city + item.district

                        val spannableString = SpannableStringBuilder(linkText)

                        // The span starts where the city ends: city "AB" with district "xyz" gives
                        // linkText "ABxyz" and a span over 2 to 5, so only "xyz" is clickable;
                        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside it.
                        spannableString.setSpan(LinkSpan(item, this, position, holder), item.city.length, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        holder.contentView?.text = spannableString
                        // Without LinkMovementMethod, touches on the TextView never reach the
                        // ClickableSpan.
                        holder.contentView?.movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }

            // The click looks up the list at tap time using the position captured at bind, and
            // does nothing if that index is no longer in range.
            holder.contentView?.setOnClickListener {
                messages?.let {
                    if (it.size > position) {
                        itemClickListener?.onSearchFilter(it[position])
                    }
                }
            }
        }
    }

    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var timeView: TextView? = null
        var contentView: TextView? = null
    }

}
