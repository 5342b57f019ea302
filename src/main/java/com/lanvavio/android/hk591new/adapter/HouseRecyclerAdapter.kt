/*
 * Lists browse records in a RecyclerView, one house card per BrowseRecord. Records sit in an
 * internal list that addRecords appends to and clearRecords empties, and getItemCount and
 * onBindViewHolder both read that list. onCreateViewHolder inflates the card and looks up its
 * views once into a HouseViewHolder, and onBindViewHolder fills those views on every bind, hiding
 * each field that has no text. A tap on a card goes through dispatchItemClick to whatever listener
 * setItemClickListener stored, if one was set.
 */
package com.lanvavio.android.hk591new.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.model.BrowseRecord
import com.lanvavio.android.hk591new.util.ImageLoader
import com.valtavik.fast.listener.HouseTypeSelectListener

class HouseRecyclerAdapter(context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Backing list for the adapter; its size is the item count, and positions index straight into
     * it.
     */
    private var browseRecords: MutableList<BrowseRecord> = ArrayList()

    /**
     * Appends in order and keeps duplicates; a null list is ignored. No notify call is made here,
     * so the RecyclerView only shows the new rows after a notify happens elsewhere.
     */
    fun addRecords(records: List<BrowseRecord>?) {
        records?.apply { browseRecords.addAll(this) }
    }

    /**
     * 清空历史记录数据
     */
    fun clearRecords() {
        // Like addRecords, this only changes the list and does not notify the RecyclerView.
        browseRecords.clear()
    }

    /**
     * item内容点击事件
     */
    private var itemClickListener: HouseTypeSelectListener<BrowseRecord>? = null
    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setItemClickListener(browseRecordItemClickListener: HouseTypeSelectListener<BrowseRecord>) {
        itemClickListener = browseRecordItemClickListener
    }

    /**
     * Does nothing when no listener has been set, so taps before setItemClickListener are dropped.
     */
    private fun dispatchItemClick(browseRecord: BrowseRecord, position: Int, view: View) {
        if (null != itemClickListener) itemClickListener!!.onSelect(view, browseRecord, position)
    }

    override fun getItemCount(): Int {
        return browseRecords.size
    }

    /**
     * Null and "" both hide the view. Visibility is set in both branches because recycled holders
     * keep whatever state an earlier record left on them.
     */
    private fun setTextOrHide(view: TextView, text: String?) {
        if (!TextUtils.isEmpty(text)) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Every view is set or hidden on each bind, so nothing from a previously bound record carries
     * over. The click listener captures this bind's record and position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HouseViewHolder) {
            // Guards against a position past the end of the list, which can happen if the list
            // shrank without a notify; that row is then left unbound.
            if (browseRecords.size > position) {
                val browseRecord: BrowseRecord = browseRecords[position]

                // 加载图片
                val imageLoader: ImageLoader = ImageLoader.getInstance()
                imageLoader.loadUrlWithDefault(
                        browseRecord.imageUrl,
                        holder.ivPhoto
                )
                // Type "1" shows 租 on orange and type "2" shows 售 on green; any other value,
                // including null, hides the badge.
                if (browseRecord.type == "1") {
                    // 租房
                    holder.tvType.text = "租"
                    holder.tvType.setBackgroundColor(Color.parseColor("#ff8000"))
                    holder.tvType.visibility = View.VISIBLE
                } else if (browseRecord.type == "2") {
                    // 售房
                    holder.tvType.text = "售"
                    holder.tvType.setBackgroundColor(Color.parseColor("#309f74"))
                    holder.tvType.visibility = View.VISIBLE
                } else {
                    holder.tvType.visibility = View.GONE
                }

                // 房屋信息
                setTextOrHide(holder.tvTitle, browseRecord.title)
                setTextOrHide(holder.tvArea, browseRecord.area)
                setTextOrHide(holder.tvPrice, browseRecord.price)
                setTextOrHide(holder.tvPriceUnit, browseRecord.priceUnit)
                setTextOrHide(holder.tvAddress, browseRecord.address)
                setTextOrHide(holder.tvRuler, browseRecord.ruler)
                setTextOrHide(holder.tvTag1, browseRecord.tag1)
                setTextOrHide(holder.tvTag2, browseRecord.tag2)
                setTextOrHide(holder.tvTag3, browseRecord.tag3)

                // 列表项点击事件
                holder.rlItemContent.setOnClickListener { view -> dispatchItemClick(browseRecord, position, view) }
            }
        }
    }

    /**
     * viewType is ignored, so every row uses the same card layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with a null parent, so the parent's layout params are not applied to the card's
        // root.
        val view = inflater.inflate(R.layout.big_house_item, null)
        val houseViewHolder = HouseViewHolder(view)
        houseViewHolder.ivPhoto = view.findViewById(R.id.ivPhoto)
        houseViewHolder.tvType = view.findViewById(R.id.tvType)
        houseViewHolder.tvTitle = view.findViewById(R.id.tvTitle)
        houseViewHolder.tvArea = view.findViewById(R.id.tvArea)
        houseViewHolder.tvPrice = view.findViewById(R.id.tvPrice)
        houseViewHolder.tvPriceUnit = view.findViewById(R.id.tvPriceUnit)
        houseViewHolder.tvAddress = view.findViewById(R.id.tvAddress)
        houseViewHolder.tvRuler = view.findViewById(R.id.tvRuler)
        houseViewHolder.tvTag1 = view.findViewById(R.id.tvTag1)
        houseViewHolder.tvTag2 = view.findViewById(R.id.tvTag2)
        houseViewHolder.tvTag3 = view.findViewById(R.id.tvTag3)
        houseViewHolder.rlItemContent = view.findViewById(R.id.rlItemContent)
        return houseViewHolder
    }

    /**
     * Fields are lateinit and filled by onCreateViewHolder right after construction; reading one
     * before that throws.
     */
    private class HouseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 房屋图片
        lateinit var ivPhoto: ImageView

        // 售卖类别
        lateinit var tvType: TextView

        // 楼盘标题
        lateinit var tvTitle: TextView

        // 面积
        lateinit var tvArea: TextView

        // 价格
        lateinit var tvPrice: TextView
        lateinit var tvPriceUnit: TextView

        // 地址
        lateinit var tvAddress: TextView

        lateinit var tvRuler: TextView

        // 标签
        lateinit var tvTag1: TextView
        lateinit var tvTag2: TextView
        lateinit var tvTag3: TextView

        // 列表项
        lateinit var rlItemContent: RelativeLayout
    }
}
