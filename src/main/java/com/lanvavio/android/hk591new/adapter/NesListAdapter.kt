/*
 * Binds a list of news items to RecyclerView rows, each showing a title, an optional one- or
 * two-line body, a relative timestamp and an image. Callers replace the data through setItems,
 * which empties the backing list and then inserts the new items at its front. onCreateViewHolder
 * looks up the row's views once, and onBindViewHolder fills them for each position. Row taps go to
 * the listener set by setOnItemClickListener, if one is set when the tap happens.
 */
package com.lanvavio.android.hk591new.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.model.News
import com.valtavik.fast.listener.HouseTypeSelectListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class NesListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The backing list is nullable: getItemCount, onBindViewHolder and addItemsToHead each guard
     * against null, and clearItems recreates the list if it is null.
     */
    private var items: MutableList<News>? = ArrayList()
    private var onItemClickListener: HouseTypeSelectListener<News>? = null

    /**
     * Replaces the contents rather than appending. No change notification is issued here, so
     * refreshing the RecyclerView is left to the caller.
     */
    fun setItems(items: List<News>?) {
        clearItems()
        addItemsToHead(items)
    }

    private fun clearItems() {
        if (this.items == null) {
            this.items = ArrayList()
        } else {
            items?.clear()
        }
    }

    /**
     * Prepends the given items unless every one of them is already in the list, and ignores a null
     * argument. After clearItems the list is empty, so any non-empty input is added.
     */
    private fun addItemsToHead(items: List<News>?) {
        if (this.items == null || items == null) {
            return
        }
        if (!this.items!!.containsAll(items)) {
            this.items!!.addAll(0, items)
        }
    }

    override fun getItemCount(): Int {
        return if (items != null && items!!.size > 0) {
            items!!.size
        } else 0
    }

    fun setOnItemClickListener(onListItemClickListener: HouseTypeSelectListener<News>) {
        onItemClickListener = onListItemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListHolder) {
            items?.let {
                val item = it[position]
                holder.titleView?.text = item.title
                if (TextUtils.isEmpty(item.content)) {
                    holder.contentLayout?.visibility = View.GONE
                    holder.contentView?.visibility = View.GONE
                    holder.contentLineView?.visibility = View.GONE
                } else {
                    holder.contentLayout?.visibility = View.VISIBLE
                    holder.contentView?.visibility = View.VISIBLE
                    // Multi-line content is split across two views. With content "a\nb\nc",
                    // contentView shows "a" on one line, contentLineView shows "b", and later
                    // lines are dropped. Trailing empty lines are removed before indexing.
                    if (item.content?.contains("\n") == true) {
                        holder.contentView?.maxLines = 1
                        val list = item.content!!.split("\n".toRegex()).dropLastWhile { line -> line.isEmpty() }.toTypedArray()
                        list.forEachIndexed { index, content ->
                            if (index == 0) {
                                holder.contentView?.text = content
                            } else if (index == 1) {
                                holder.contentLineView?.text = content
                            }
                        }
                        holder.contentLineView?.visibility = View.VISIBLE
                    } else {
                        // Single-line content gets up to two lines in contentView, and the
                        // second-line view is hidden.
                        holder.contentView?.maxLines = 2
                        holder.contentView?.text = item.content
                        holder.contentLineView?.visibility = View.GONE
                    }
                }
                // time must be non-null here because of the !!; formatTime then reads it as epoch
                // milliseconds.
                holder.timeView?.text = formatTime(item.time!!)
                val url = item.imageUrl
                ImageLoader.getInstance().loadUrlWithDefault(url, holder.imageView)
                // The lambda captures the item and position from this bind, so the listener
                // receives them as they were when the row was last bound.
                holder.containerLayout?.setOnClickListener { view ->
                    onItemClickListener?.onSelect(view, item, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_news_list_layout, parent, false)
        val holder = ListHolder(view!!)
        holder.timeView = view.findViewById(R.id.item_news_timeTv)
        holder.imageView = view.findViewById(R.id.item_news_img)
        holder.titleView = view.findViewById(R.id.item_news_titleTv)
        holder.contentView = view.findViewById(R.id.item_news_content)
        holder.contentLineView = view.findViewById(R.id.item_news_content_line)
        holder.containerLayout = view.findViewById(R.id.item_news_container)
        holder.contentLayout = view.findViewById(R.id.item_news_content_layout)
        return holder
    }

    /**
     * Holds the row's views; its fields stay null until onCreateViewHolder assigns them from the
     * inflated layout.
     */
    inner class ListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = null

        var timeView: TextView? = null

        var titleView: TextView? = null

        var contentView: TextView? = null

        var contentLineView: TextView? = null

        var containerLayout: LinearLayout? = null

        var contentLayout: LinearLayout? = null
    }

    // Formats a millisecond timestamp relative to now; unparsable or future times show the current time
    private fun formatTime(dateTmp: String): String {
        var date = System.currentTimeMillis()
        try {
            if (!TextUtils.isEmpty(dateTmp)) {
                date = dateTmp.toLong()
            }
        } catch (e: Exception) {
        }
        try {
            val now = System.currentTimeMillis()
            if (now > date) {
                // The thresholds are 172,800,000 ms (48 hours) and 86,400,000 ms (24 hours). A
                // time 30 hours old gives a difference of 108,000,000, so it takes the middle
                // branch and shows the yesterday label with HH:mm. Anything under 24 hours gets a
                // morning or afternoon prefix chosen from the Calendar AM_PM field.
                return if (now - date > 1000 * 3600 * 48) {
                    SimpleDateFormat("MM-dd hh:mm").format(Date(date))
                } else if (now - date > 1000 * 3600 * 24) {
                    "昨天 " + SimpleDateFormat("HH:mm").format(Date(date))
                } else {
                    val time = SimpleDateFormat("HH:mm").format(Date(date))
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = date
                    if (calendar[Calendar.AM_PM] == Calendar.AM) {
                        "上午 $time"
                    } else {
                        "下午 $time"
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Reached when the time is not in the past, including when it equals now, or when
        // formatting threw.
        return SimpleDateFormat("HH:mm:ss").format(Date(System.currentTimeMillis()))
    }

}
