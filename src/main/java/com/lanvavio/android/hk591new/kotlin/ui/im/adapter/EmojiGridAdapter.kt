/*
 * Feeds a grid with EmojiItem pictures. setData replaces the list and redraws, and getView makes
 * or reuses an ImageView for each cell.
 */
package com.lanvavio.android.hk591new.kotlin.ui.im.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.lanvavio.android.hk591new.kotlin.ui.im.emoji.EmojiItem

/**
 * One page of the emoji panel: each key's picture in a square cell.
 */
class EmojiGridAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<EmojiItem> = emptyList()

    fun setData(data: List<EmojiItem>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): EmojiItem? = items.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // 36 dp turned into pixels, e.g. 72 at density 2.0. The cell fills the column width and
        // has this height.
        val size = (36 * context.resources.displayMetrics.density).toInt()
        // A recycled view is reused only when it is an ImageView. The picture is centred, not
        // scaled.
        val view = convertView as? ImageView ?: ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            scaleType = ImageView.ScaleType.CENTER
        }
        view.setImageResource(items[position].icon)
        return view
    }
}
