/*
 * Shows ListingData records in a RecyclerView, one item_house_recycler row per record. Callers
 * fill the list with addItems and empty it with clearItems; neither call notifies the
 * RecyclerView, so the caller has to request a refresh afterwards. onCreateViewHolder looks up
 * every child view once and stores it in the holder, and onBindViewHolder fills those views from
 * the record at that position, hiding each text view whose value is empty. A tap on the row
 * content passes the bound record to the listener given to setBrowseRecordItemClickListener.
 */
package com.lanvavio.android.hk591new.adapter

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.callback.ListingCallback
import com.lanvavio.android.hk591new.model.ListingData
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.util.StringUtils

class BrowseRecordAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing list in the order records were added; duplicates are kept, and getItemCount reports
     * its size.
     */
    private val records: MutableList<ListingData> = ArrayList()
    private var itemClickListener: ListingCallback? = null

    /**
     * Appends after existing records; a null list is ignored rather than clearing anything.
     */
    fun addItems(list: List<ListingData>?) {
        if (list != null) {
            records.addAll(list)
        }
    }

    fun clearItems() {
        records.clear()
    }

    fun setBrowseRecordItemClickListener(browseRecordItemClickListener: ListingCallback) {
        itemClickListener = browseRecordItemClickListener
    }

    override fun getItemCount(): Int {
        return records.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_house_recycler, null) as View
        // The child lookups happen once per holder here, so binding a recycled row does not repeat
        // findViewById.
        val holder = BrowseViewHolder(view)
        holder.ivPhoto = view.findViewById(R.id.ivPhoto)
        holder.tvType = view.findViewById(R.id.tvType)
        holder.tvTitle = view.findViewById(R.id.tvTitle)
        holder.tvArea = view.findViewById(R.id.tvArea)
        holder.tvPrice = view.findViewById(R.id.tvPrice)
        holder.tvPriceUnit = view.findViewById(R.id.tvPriceUnit)
        holder.tvAddress = view.findViewById(R.id.tvAddress)
        holder.tvRuler = view.findViewById(R.id.tvRuler)
        holder.tvTag1 = view.findViewById(R.id.tvTag1)
        holder.tvTag2 = view.findViewById(R.id.tvTag2)
        holder.tvTag3 = view.findViewById(R.id.tvTag3)
        holder.rlItemContent = view.findViewById(R.id.rlItemContent)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips holders of other types and positions past the end of the list, leaving that row's
        // views as they were.
        if (holder is BrowseViewHolder && records.size > position) {
            val record = records[position]
            // The record's address value is what gets passed as the image URL for ivPhoto.
            ImageLoader.getInstance().loadUrlWithDefault(record.address, holder.ivPhoto)

            // A price of "1" shows 租 on orange, "2" shows 售 on green, and any other value hides
            // the badge; each branch sets visibility explicitly so a recycled row never keeps the
            // previous record's badge.
            if ("1" == record.price) {
                holder.tvType.text = "租"
                holder.tvType.setBackgroundColor(Color.parseColor("#ff8000"))
                holder.tvType.visibility = View.VISIBLE
            } else if ("2" == record.price) {
                holder.tvType.text = "售"
                holder.tvType.setBackgroundColor(Color.parseColor("#309f74"))
                holder.tvType.visibility = View.VISIBLE
            } else {
                holder.tvType.visibility = View.GONE
            }
            // Each record field feeds one text view through bindText, so any field that is empty
            // collapses its view for this row.
            bindText(holder.tvTitle, record.area)
            bindText(holder.tvArea, record.phone)
            bindText(holder.tvPrice, record.contact)
            bindText(holder.tvPriceUnit, record.floor)
            bindText(holder.tvAddress, record.type)

            bindText(holder.tvRuler, record.date)

            bindText(holder.tvTag1, record.url)
            bindText(holder.tvTag2, record.image)
            bindText(holder.tvTag3, record.description)

            // The lambda captures this row's record but reads itemClickListener at tap time, so a
            // listener set after binding still receives the click; with no listener the tap does
            // nothing.
            holder.rlItemContent.setOnClickListener {
                itemClickListener?.onListing(record)
            }

        }
    }

    /**
     * Sets visibility in both branches because rows are recycled, and a view hidden for one record
     * must reappear for the next record that has text.
     */
    private fun bindText(view: TextView, text: String?) {
        if (!StringUtils.isEmpty(text)) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Fields are lateinit and only assigned in onCreateViewHolder; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private class BrowseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var ivPhoto: ImageView
        lateinit var tvType: TextView
        lateinit var tvTitle: TextView
        lateinit var tvArea: TextView
        lateinit var tvPrice: TextView
        lateinit var tvPriceUnit: TextView
        lateinit var tvAddress: TextView
        lateinit var tvRuler: TextView
        lateinit var tvTag1: TextView
        lateinit var tvTag2: TextView
        lateinit var tvTag3: TextView
        lateinit var rlItemContent: RelativeLayout
    }

}
