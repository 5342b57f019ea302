/*
 * Binds House items to item_newhouse_item rows for a BaseQuickAdapter list with load-more support.
 * convert fills the region tag, title, price with unit and an area line, and loads the cover
 * image. It then shows at most one badge: the round view when observation is set, else the VR icon
 * when video is set, else neither.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.ui.main.home.hot.House
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HotSaleHouseAdapter : BaseQuickAdapter<House,BaseViewHolder>(R.layout.item_newhouse_item),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: House) {
        // The region is inserted into the format_hot_tag string resource.
        val format=String.format(context.getString(R.string.format_hot_tag),item.region)
        holder.setText(R.id.tv_sale_name,format)
        holder.setText(R.id.rf_estate_name,item.title)
        holder.setText(R.id.rf_estate_name,item.title)

        // Price and unit are joined with no space, so price "12" with unit "M" shows "12M".
        holder.setText(R.id.rf_estate_price_unit,"${item.price}${item.priceUnit}")

        // Example: area 500, areaUnit "ft" and interval "2 rooms" give "500ft | 2 rooms"; an empty
        // or null interval leaves "500ft".
        var area = "${item.area}${item.areaUnit}"
        if(!TextUtils.isEmpty(item.interval)){
            area += " | "+item.interval
        }
        holder.setText(R.id.rf_estate_area,area)
        val imgCover = holder.getView<ImageView>(R.id.img_estate_cover)
        ImageLoader.getInstance().loadUrlWithDefault(item.coverImg, imgCover)

        // setGone(id, true) hides a view; every branch sets both views because a recycled holder
        // keeps the visibility left by its previous item.
        if(!TextUtils.isEmpty(item.observation)){
            holder.setGone(R.id.estate_round_view, false)
            holder.setGone(R.id.iv_estate_vr,true)
        }else if(!TextUtils.isEmpty(item.video)){
            holder.setGone(R.id.estate_round_view, true)
            holder.setGone(R.id.iv_estate_vr,false)
        }else{
            holder.setGone(R.id.estate_round_view, true)
            holder.setGone(R.id.iv_estate_vr,true)
        }


    }

}
