/*
 * Shows a mixed feed of estate news entries in a RecyclerView, choosing one of six view types from
 * each item's type string. getItemViewType maps the string to a view type constant,
 * onCreateViewHolder turns that constant into a layout and one of four holder classes, and
 * onBindViewHolder fills the holder from the same list entry. All three steps index the shared
 * estateNewsList, which callers fill through addItems and clearItems. Every click, whatever the
 * row kind, is passed on to the one optional listener with the clicked view, the item and its
 * adapter position.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.list.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem
import com.lanvavio.android.hk591new.util.ImageLoader
import com.valtavik.fast.listener.HouseTypeSelectListener

class EstateNewsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing store for every row; position N in the RecyclerView is index N here, so the list
     * order is the display order.
     */
    private val estateNewsList = ArrayList<EstateNewsItem>()
    private val inflater: LayoutInflater = LayoutInflater.from(BaseApplication.getContext())
    /**
     * View type constants; listType, listTypeTwo and listTypeThree all bind through ListHolder and
     * differ only in the layout inflated for them.
     */
    private val listType = 0x001
    private val listTypeTwo = 0x002
    private val listTypeThree = 0x003
    private val adType = 0x004
    private val pictureType = 0x005
    private val sloganType = 0x006
    /**
     * Stays null until setOnItemClickListener is called; until then every click handler below does
     * nothing because of the safe call.
     */
    private var itemClickListener: HouseTypeSelectListener<EstateNewsItem>? = null

    /**
     * Every handler forwards the same three arguments to onSelect, so the listener must tell row
     * kinds apart from the item itself.
     */
    private fun handleListClick(item: EstateNewsItem, position: Int, view: View) {
        itemClickListener?.onSelect(view, item, position)
    }

    private fun handleAdClick(item: EstateNewsItem, position: Int, view: View) {
        itemClickListener?.onSelect(view, item, position)
    }

    private fun handlePictureClick(item: EstateNewsItem, position: Int, view: View) {
        itemClickListener?.onSelect(view, item, position)
    }

    private fun handleSloganClick(item: EstateNewsItem, position: Int, view: View) {
        itemClickListener?.onSelect(view, item, position)
    }

    /**
     * Appends after any existing items and does not notify the adapter, so the caller must call a
     * notify method afterwards for the RecyclerView to see the new rows.
     */
    fun addItems(list: List<EstateNewsItem>) {
        estateNewsList.addAll(list)
    }

    /**
     * Also does not notify; calling notifyDataSetChanged after it keeps the RecyclerView from
     * binding stale positions.
     */
    fun clearItems() {
        estateNewsList.clear()
    }

    /**
     * Returns the list size, which is 0 for an empty list.
     */
    override fun getItemCount(): Int {
        return if (estateNewsList.size > 0) {
            estateNewsList.size
        } else {
            0
        }
    }

    /**
     * Maps the item's type string to a view type, for example "7" gives pictureType and "5" falls
     * to the else branch and gives listType. A position past the end of the list also gets
     * listType.
     */
    override fun getItemViewType(position: Int): Int {
        if (estateNewsList.size > position) {
            val item = estateNewsList[position]
            return when (item.type) {
                "1" -> {
                    listType
                }
                "2" -> {
                    listTypeTwo
                }
                "3" -> {
                    listTypeThree
                }
                "4" -> {
                    adType
                }
                "7" -> {
                    pictureType
                }
                "8" -> {
                    sloganType
                }
                else -> {
                    listType
                }
            }

        }
        return listType
    }

    fun setOnItemClickListener(onListItemClickListener: HouseTypeSelectListener<EstateNewsItem>) {
        this.itemClickListener = onListItemClickListener
    }

    /**
     * Positions at or past the list size are left unbound; the holder's class, fixed by
     * onCreateViewHolder, selects which fields get filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (estateNewsList.size > position) {
            when (holder) {
                is ListHolder -> {
                    val item = estateNewsList[position]
                    holder.titleText.text = item.title
                    holder.subtitleText.text = item.subtitle
                    holder.priceText.text = item.price
                    // The lambda captures the item and position at bind time, so a click reports
                    // the values from the last bind of this holder.
                    holder.container.setOnClickListener { view ->
                        handleListClick(item, position, view)
                    }
                    ImageLoader.getInstance().loadUrlWithDefault(item.imageUrl, holder.coverImage)
                }
                is ListAdHolder -> {
                    val item = estateNewsList[position]
                    // The ad row shows only an image, and that image is its only click target.
                    ImageLoader.getInstance().loadUrlWithDefault(item.adImageUrl, holder.adImage)
                    holder.adImage.setOnClickListener {
                        handleAdClick(item, position, it)
                    }
                }
                is ListPicture -> {
                    val item = estateNewsList[position]
                    holder.titleText.text = "${item.pictureTitle}"
                    val images = item.pictureUrls
                    // Holders are reused, so all three slots are hidden first; otherwise images
                    // from an earlier item would stay visible. INVISIBLE keeps each slot's space
                    // in the layout.
                    holder.pictureOne.visibility = View.INVISIBLE
                    holder.pictureTwo.visibility = View.INVISIBLE
                    holder.pictureThree.visibility = View.INVISIBLE
                    if (images.size > 0) {
                        // Fills up to three slots in list order; with two URLs, pictureOne and
                        // pictureTwo become visible and pictureThree stays hidden. URLs past the
                        // third are ignored by the else branch.
                        for (i in images.indices) {
                            val image = images[i]
                            when (i) {
                                0 -> {
                                    ImageLoader.getInstance().loadUrlWithDefault(image, holder.pictureOne)
                                    holder.pictureOne.visibility = View.VISIBLE
                                }
                                1 -> {
                                    ImageLoader.getInstance().loadUrlWithDefault(image, holder.pictureTwo)
                                    holder.pictureTwo.visibility = View.VISIBLE
                                }
                                2 -> {
                                    ImageLoader.getInstance().loadUrlWithDefault(image, holder.pictureThree)
                                    holder.pictureThree.visibility = View.VISIBLE
                                }
                                else -> {

                                }
                            }
                        }
                    }
                    holder.container.setOnClickListener { view ->
                        handlePictureClick(item, position, view)
                    }
                }
                is ListSlogan -> {
                    val item = estateNewsList[position]
                    val sloganList = item.slogans
                    // GONE rather than INVISIBLE, so unused slogan lines take no space; this reset
                    // is needed for the same reuse reason as the picture slots.
                    holder.firstSloganText.visibility = View.GONE
                    holder.secondSloganText.visibility = View.GONE
                    holder.thirdSloganText.visibility = View.GONE
                    if (sloganList.size > 0) {
                        // Same slot filling as the pictures: one slogan shows only
                        // firstSloganText, and a fourth or later slogan is dropped.
                        for (i in sloganList.indices) {
                            val slogan = sloganList[i]
                            when (i) {
                                0 -> {
                                    holder.firstSloganText.text = "$slogan"
                                    holder.firstSloganText.visibility = View.VISIBLE
                                }
                                1 -> {
                                    holder.secondSloganText.text = "$slogan"
                                    holder.secondSloganText.visibility = View.VISIBLE
                                }
                                2 -> {
                                    holder.thirdSloganText.text = "$slogan"
                                    holder.thirdSloganText.visibility = View.VISIBLE
                                }
                                else -> {

                                }
                            }
                        }
                    }
                    holder.container.setOnClickListener { view ->
                        handleSloganClick(item, position, view)
                    }
                    ImageLoader.getInstance().loadUrlWithDefault(item.sloganImageUrl, holder.coverImage)
                }
            }
        }
    }

    /**
     * Unknown view types fall back to the first list layout, matching the default in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            listType -> {
                // attachToRoot is false because the RecyclerView adds the row view itself; the
                // parent is still passed so the layout params are resolved.
                ListHolder(inflater.inflate(R.layout.hk591new_news_list_estate_item1, parent, false))
            }
            listTypeTwo -> {
                ListHolder(inflater.inflate(R.layout.hk591new_news_list_estate_item2, parent, false))
            }
            listTypeThree -> {
                ListHolder(inflater.inflate(R.layout.hk591new_news_list_estate_item3, parent, false))
            }
            adType -> {
                ListAdHolder(inflater.inflate(R.layout.hk591new_news_list_estate_item_ad, parent, false))
            }
            pictureType -> {
                ListPicture(inflater.inflate(R.layout.hk591new_news_list_estate_item_picture, parent, false))
            }
            sloganType -> {
                ListSlogan(inflater.inflate(R.layout.hk591new_news_list_estate_item_slogan, parent, false))
            }
            else -> {
                ListHolder(inflater.inflate(R.layout.hk591new_news_list_estate_item1, parent, false))
            }
        }
    }

    /**
     * Reports the position as the item id, so an item's id changes when items before it are added
     * or removed.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Shared by all three list layouts, so each of those layout files must contain these five view
     * ids; findViewById runs once per holder rather than once per bind.
     */
    inner class ListHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.list_item_title)
        val subtitleText: TextView = view.findViewById(R.id.list_item_subtitle)
        val priceText: TextView = view.findViewById(R.id.list_item_price)
        val coverImage: ImageView = view.findViewById(R.id.list_item_cover)
        val container: LinearLayout = view.findViewById(R.id.list_item_container)
    }

    inner class ListAdHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adImage: ImageView = view.findViewById(R.id.list_item_ad_image)
    }

    /**
     * Expects a layout with a title, three image slots and a LinearLayout container, which
     * receives the row click.
     */
    inner class ListPicture(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.list_item_title)
        val pictureOne: ImageView = view.findViewById(R.id.list_item_picture_one)
        val pictureTwo: ImageView = view.findViewById(R.id.list_item_picture_two)
        val pictureThree: ImageView = view.findViewById(R.id.list_item_picture_three)
        val container: LinearLayout = view.findViewById(R.id.list_item_container)
    }

    /**
     * Reuses the list_item_cover and list_item_container ids from ListHolder, so the slogan layout
     * must declare them too.
     */
    inner class ListSlogan(view: View) : RecyclerView.ViewHolder(view) {
        val firstSloganText: TextView = view.findViewById(R.id.list_item_slogan_first)
        val secondSloganText: TextView = view.findViewById(R.id.list_item_slogan_second)
        val thirdSloganText: TextView = view.findViewById(R.id.list_item_slogan_third)
        val coverImage: ImageView = view.findViewById(R.id.list_item_cover)
        val container: LinearLayout = view.findViewById(R.id.list_item_container)
    }
}
