/*
 * Shows a bottom sheet of hot-sale house listings in a two-column staggered grid. It offers
 * rent/sale and area filters, paging, and buttons that leave for the rent or sale channel. A
 * HotSaleModel passed in through setModel, or restored from saved state, fills the first screen.
 * Later filter changes and load-more requests go through HotSaleHouseLoader, whose string results
 * arrive in onHotSaleResult. The fields filterType, areaId and page are the shared query state:
 * each filter change resets page to 1 and reloads, while load-more raises page, and the result
 * handler replaces or appends rows depending on it.
 */
package com.lanvavio.android.hk591new.ui.main.home.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.widget2.BasePopup as BasePopupWindow
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity
import com.lanvavio.android.hk591new.ui.HouseListActivity
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity
import com.lanvavio.android.hk591new.ui.details.tracking.ContactTracker
import com.lanvavio.android.hk591new.ui.main.home.adapter.HotSaleHouseAdapter
import com.lanvavio.android.hk591new.ui.main.home.adapter.HotSaleHouseDiffCallback
import com.lanvavio.android.hk591new.ui.main.home.loadmore.HotSaleLoadMoreView
import com.lanvavio.android.hk591new.ui.main.home.hot.HotSaleHouseLoader
import com.lanvavio.android.hk591new.ui.main.home.hot.HotSaleModel
import com.lanvavio.android.hk591new.ui.main.home.hot.HotSaleModelParser
import com.lanvavio.android.hk591new.ui.main.home.hot.NoBugStaggeredGridLayoutManager
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity
import com.lanvavio.android.hk591new.view.bottomdialog.BaseBottomDialog
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.Method

/**
 * setModel should be called before the view is built, because initContentView reads the model
 * once; without it the grid starts empty and the sale button shows a count of 0.
 */
class HotSaleHouseDialog : BaseBottomDialog() {

    /**
     * Comes from setModel or from saved state under the key "data", and is written back under that
     * key in onSaveInstanceState.
     */
    private var model: HotSaleModel? = null
    private val adapter = HotSaleHouseAdapter()
    /**
     * Comma-separated filter codes sent to the loader: "1" once an area is picked, "2" for the
     * rent box and "3" for the sale box, changed only through addFilterType and removeFilterType.
     */
    private var filterType = ""
    private val houseLoader = HotSaleHouseLoader()
    /**
     * Empty until an area is chosen in the popup, then holds that area's id.
     */
    private var areaId = ""
    /**
     * One-based page number; filter changes set it to 1, onLoadMore raises it, and onHotSaleResult
     * uses it to choose between replacing and appending rows.
     */
    private var page = 1
    private var dialogType = 2 // 默认为跳转到二手盘页面
    /**
     * Built lazily on the first tap of the area field and reused afterwards, so the selected area
     * survives reopening the popup.
     */
    private var areaWindow: AreaPopupWindow? = null

    override fun getLayoutResId(): Int = R.layout.dialog_hot_sale_house

    fun setModel(model: HotSaleModel) {
        this.model = model
    }

    /**
     * Reflective handle to StaggeredGridLayoutManager's private checkForGaps, assigned in
     * initContentView before the scroll listener that uses it can fire.
     */
    private lateinit var mCheckForGapMethod: Method

    override fun initContentView(view: View) {
        val rcv = view.findViewById<RecyclerView>(R.id.rcv)
        val layoutManager = NoBugStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        (rcv.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        (rcv.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rcv.itemAnimator?.changeDuration = 0
        rcv.layoutManager = layoutManager
        rcv.adapter = adapter
        mCheckForGapMethod = StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
        mCheckForGapMethod.isAccessible = true
        rcv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs the layout manager's gap check through reflection on every scroll callback;
                // the returned Boolean is cast but not used.
                mCheckForGapMethod.invoke(rcv.layoutManager) as Boolean
            }
        })
        adapter.setEmptyView(R.layout.default_empty_view)
        // Two decorations are stacked, one per orientation, each given its drawable only if the
        // resource resolves.
        val vDividerItemDecLeftRight = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.divider_17)?.let {
            vDividerItemDecLeftRight.setDrawable(it)
        }
        val vDividerItemDec = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.divider_13)?.let {
            vDividerItemDec.setDrawable(it)
        }
        rcv.addItemDecoration(vDividerItemDecLeftRight)
        rcv.addItemDecoration(vDividerItemDec)
        val tvDataUpdateTime = view.findViewById<TextView>(R.id.tvDataUpdateTime)
        val ivClose = view.findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener(this::onCloseClick)
        val btnRentChannel = view.findViewById<Button>(R.id.btnRentChannel)
        btnRentChannel.setOnClickListener(this::onRentChannelClick)
        val btnSaleChannel = view.findViewById<Button>(R.id.btnSaleChannel)
        btnSaleChannel.setOnClickListener(this::onSaleChannelClick)
        // Starts with a count of 0 and is overwritten with the model's saleCount below when a
        // model is present.
        btnSaleChannel.text = String.format(getString(R.string.format_look_sale_house), 0)
        // Tapping a house records the click, then opens its detail page with browse_from "6" and
        // sale_source "2".
        adapter.setOnItemClickListener { adapter1, view1, position ->
            EventTracker.trackEvent(requireContext(), "著陸頁彈窗", "home_dialog", "著陸頁-物件點閱")
            val house = adapter.data[position]
            val intent = Intent()
            intent.setClass(requireContext(), HouseDetailActivity::class.java)
            val bundle = Bundle()
            // Detail ids are prefixed by house type: type 2 with id 123 becomes "S123", any other
            // type with the same id becomes "R123".
            bundle.putString("houseId", if ("2" == house.type.toString()) "S" + house.id else "R" + house.id)
            bundle.putString("browse_from", "6")
            bundle.putString("sale_source", "2")
            intent.putExtras(bundle)
            startActivity(intent)
            ContactTracker.track("S" + house.id, "2", "4", "6")
        }
        model?.let { model ->
            adapter.setList(model.house)
            // Parses the model timestamp in "yyyy-MM-dd HH:mm:ss" form and shows only month and
            // day in "MM月dd日" form.
            tvDataUpdateTime.text = TimeUtils.date2String(TimeUtils.string2Date(model.timestamp, "yyyy-MM-dd HH:mm:ss"), "MM月dd日")
            btnSaleChannel.text = String.format(getString(R.string.format_look_sale_house), model.saleCount)
            // Decides what handleDismissAction does when the close icon is tapped.
            dialogType = model.target
        }

        val flRent = view.findViewById<CheckBox>(R.id.cbRent)
        val flSale = view.findViewById<CheckBox>(R.id.cbSale)
        // The two boxes act as a mutually exclusive pair; each handler receives the other box so
        // it can uncheck it.
        flRent.setOnCheckedChangeListener { buttonView, checked ->
            onRentCheckChanged(flSale, buttonView, checked)
        }
        flSale.setOnCheckedChangeListener { buttonView, checked ->
            onSaleCheckChanged(flRent, buttonView, checked)
        }
        val container = view.findViewById<FrameLayout>(R.id.flAreaSelect)
        val tvAreaSelect = view.findViewById<AppCompatTextView>(R.id.tvName)
        val viewLineAreaSelect = view.findViewById<View>(R.id.viewLineAreaSelect)
        container.setOnClickListener { onAreaClick(container, tvAreaSelect, viewLineAreaSelect, it) }
    }

    /**
     * Drop-down grid of five fixed areas; choosing one records it in selectedArea, highlights it,
     * reports it to the listener and closes the popup.
     */
    class AreaPopupWindow(container: ViewGroup, context: Context, selectListener: AreaSelectListener?) :
        BasePopupWindow() {

        data class Area(val id: String, val name: String)

        class AreaAdapter : BaseQuickAdapter<Area, BaseViewHolder>(R.layout.item_select_area) {

            private var selectedArea: Area? = null

            /**
             * Notifies the whole range so every row rebinds, which clears the highlight on the
             * previous row as well as setting it on the new one.
             */
            fun selectArea(area: Area) {
                selectedArea = area
                notifyItemRangeChanged(0, data.size)
            }

            /**
             * Only the row whose id equals the selected area's id gets the selected colour and
             * background; with no selection every row is drawn unselected.
             */
            override fun convert(holder: BaseViewHolder, item: Area) {
                holder.setText(R.id.tvName, item.name)
                selectedArea?.let { selectedArea ->
                    if (selectedArea.id == item.id) {
                        holder.setTextColor(R.id.tvName, ColorUtils.getColor(R.color.text_level_1_selected))
                        holder.setBackgroundResource(R.id.tvName, R.drawable.select_text_bg)
                    } else {
                        holder.setTextColor(R.id.tvName, ColorUtils.getColor(R.color.text_level_1))
                        holder.setBackgroundResource(R.id.tvName, R.drawable.unselect_text_bg)
                    }
                } ?: run {
                    holder.setTextColor(R.id.tvName, ColorUtils.getColor(R.color.text_level_1))
                    holder.setBackgroundResource(R.id.tvName, R.drawable.unselect_text_bg)
                }
            }
        }

        /**
         * Stays null until the user taps an area; updateAreaColor reads it to pick the field's
         * colour.
         */
        var selectedArea: Area? = null
            private set

        init {
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_area, container, false)
            val rcv = contentView.findViewById<RecyclerView>(R.id.rcvArea)
            val vDividerItemDecLeftRight = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
            ContextCompat.getDrawable(context, R.drawable.divider_8)?.let { drawable ->
                vDividerItemDecLeftRight.setDrawable(drawable)
                rcv.addItemDecoration(vDividerItemDecLeftRight)
            }
            val vDividerItemDec = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            ContextCompat.getDrawable(context, R.drawable.divider_11)?.let { drawable ->
                vDividerItemDec.setDrawable(drawable)
                rcv.addItemDecoration(vDividerItemDec)
            }
            // Three columns, so the five areas fill one full row and two cells of a second.
            rcv.layoutManager = GridLayoutManager(context, 3)
            val vPopupWindowRoot = contentView.findViewById<ViewGroup>(R.id.vPopupWindowRoot)
            // Tapping the popup's root view outside the grid dismisses it.
            vPopupWindowRoot.setOnClickListener(this::onDismissClick)
            val adapter = AreaAdapter()
            rcv.adapter = adapter
            adapter.addData(Area("0", "不限"))
            adapter.addData(Area("1", "港島"))
            adapter.addData(Area("2", "九龍"))
            adapter.addData(Area("3", "新界"))
            adapter.addData(Area("4", "離島"))
            this.contentView = contentView
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Outside-touchable and focusable, so a touch outside the content or the back key
            // closes the popup.
            isOutsideTouchable = true
            isTouchable = true
            isFocusable = true
            // Returning false lets every touch continue to the popup's normal handling.
            setTouchInterceptor { _, event ->
                return@setTouchInterceptor onTouchIntercept(event)
            }
            setBackgroundDrawable(BitmapDrawable())
            adapter.setOnItemClickListener { _, _, position ->
                val area = adapter.data[position]
                // selectedArea is set before dismiss() because dismissing fires the dismiss
                // listener, which reads it to colour the area field.
                selectedArea = area
                adapter.selectArea(area)
                selectListener?.onAreaSelected(area)
                dismiss()
            }
        }

        /**
         * Only delegates to the superclass.
         */
        override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
            super.setOnDismissListener(onDismissListener)
        }

        private fun onDismissClick(view: View) {
            dismiss()
        }

        private fun onTouchIntercept(event: MotionEvent): Boolean = false

        interface AreaSelectListener {
            fun onAreaSelected(area: Area)
        }
    }

    private fun onAreaClick(container: FrameLayout, tvAreaSelect: AppCompatTextView, vDivider: View, view: View) {
        // The listener created here captures tvAreaSelect from the first call; later taps reuse
        // this popup and the same listener.
        if (areaWindow == null) {
            areaWindow = AreaPopupWindow(container, view.context, object : AreaPopupWindow.AreaSelectListener {
                override fun onAreaSelected(area: AreaPopupWindow.Area) {
                    tvAreaSelect.text = area.name
                    // Marks the area filter as active; addFilterType skips "1" if it is already
                    // present, so repeated picks do not duplicate it.
                    addFilterType("1")
                    areaId = area.id
                    page = 1
                    houseLoader.load(filterType, areaId, page)
                    Log.e("HotSaleHouseDialog", "filterType = $filterType")
                }
            })
            areaWindow?.setOnDismissListener {
                updateAreaColor(tvAreaSelect, view)
            }
        }
        // While the popup is open the field shows an up arrow and the selected colour;
        // updateAreaColor restores the down arrow on dismiss.
        ContextCompat.getDrawable(view.context, R.drawable.arrow_up)?.let { drawable ->
            tvAreaSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        tvAreaSelect.setTextColor(ColorUtils.getColor(R.color.text_level_1_selected))
        // Anchored to the divider line so the grid drops down just below the area field.
        areaWindow?.showAsDropDown(vDivider)
    }

    private fun updateAreaColor(tvAreaSelect: AppCompatTextView, view: View) {
        // Selected colour once any area has been chosen, including "不限", otherwise the normal
        // colour; the down arrow is tinted to match.
        val textColor = areaWindow?.selectedArea?.let { R.color.text_level_1_selected } ?: R.color.text_level_1
        tvAreaSelect.setTextColor(ColorUtils.getColor(textColor))
        ContextCompat.getDrawable(view.context, R.drawable.arrow_down)?.let { drawable ->
            drawable.setTint(ColorUtils.getColor(textColor))
            tvAreaSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        tvAreaSelect.setTextColor(ColorUtils.getColor(textColor))
    }

    private fun onCloseClick(view: View) {
        ContactTracker.track("0", "2", "8", "6")
        EventTracker.trackEvent(requireContext(), "著陸頁彈窗", "home_dialog", "著陸頁-關閉點擊")
        handleDismissAction()
    }

    /**
     * Both channel buttons record the click, dismiss, then open a list with browse_from "6"; rent
     * uses channelId "1", sale uses "2".
     */
    private fun onRentChannelClick(view: View) {
        ContactTracker.track("0", "2", "10", "6")
        EventTracker.trackEvent(requireContext(), "著陸頁彈窗", "home_dialog", "著陸頁-跳轉租盤頻道")
        dismiss()
        val bundle = Bundle()
        bundle.putString("channelId", "1")
        bundle.putString("browse_from", "6")
        val intent = Intent(context, HouseListActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun onSaleChannelClick(view: View) {
        ContactTracker.track("0", "2", "9", "6")
        EventTracker.trackEvent(requireContext(), "著陸頁彈窗", "home_dialog", "著陸頁-跳轉售盤頻道")
        dismiss()
        val bundle = Bundle()
        bundle.putString("channelId", "2")
        bundle.putString("browse_from", "6")
        val intent = Intent(context, SaleHouseListActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Maps the model's target: 1 and any unknown value only dismiss, 2 dismisses and opens the
     * sale list with channelId "2", and 3 dismisses and opens the push list with referrer and url
     * extras.
     */
    private fun handleDismissAction() {
        when (dialogType) {
            1 -> dismiss()
            2 -> {
                dismiss()
                val bundle = Bundle()
                bundle.putString("channelId", "2")
                bundle.putString("browse_from", "6")
                val intent = Intent(context, SaleHouseListActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            3 -> {
                dismiss()
                val intent = Intent(context, HouseJPushListActivity::class.java)
                val b = Bundle()
                b.putString("referrer", "normal")
                b.putString("url", "/api/mailPaper/getPushList?registration_id=")
                intent.putExtras(b)
                startActivity(intent)
            }
            else -> dismiss()
        }
    }

    /**
     * Appends a code to the comma-separated filterType. Example: "" plus "2" gives "2", then plus
     * "1" gives "2,1"; adding "2" again leaves it unchanged because the string already contains
     * it.
     */
    private fun addFilterType(type: String) {
        if (TextUtils.isEmpty(filterType)) {
            filterType = type
        } else {
            if (!filterType.contains(type)) {
                filterType += ",$type"
            }
        }
    }

    /**
     * Removes a code from filterType. Example: removing "2" from "2,1" finds no exact match and no
     * ",2", so "2," is stripped, leaving "1"; removing "1" from "2,1" strips ",1", leaving "2";
     * removing "3" from "3" empties it.
     */
    private fun removeFilterType(type: String) {
        if (type == filterType) {
            filterType = ""
        } else {
            if (filterType.contains(",$type")) {
                filterType = filterType.replace(",$type", "")
            } else {
                if (filterType.contains(type)) {
                    filterType = filterType.replace("$type,", "")
                }
            }
        }
    }

    /**
     * Checking rent while sale is checked unchecks sale first. That fires the sale handler with
     * checked false, which removes "3" and returns early because rent is already checked, so only
     * this handler loads.
     */
    private fun onRentCheckChanged(otherCheckBox: CheckBox, buttonView: CompoundButton, checked: Boolean) {
        if (checked && otherCheckBox.isChecked) {
            otherCheckBox.isChecked = false
            removeFilterType("3")
        }
        if (checked) {
            addFilterType("2")
        } else {
            removeFilterType("2")
        }
        // Skipping the load here keeps a single request when this box is unchecked because the
        // other box was checked.
        if (!checked && otherCheckBox.isChecked) {
            return
        }
        page = 1
        // A filter change restarts at page 1, so the result replaces the grid rather than
        // appending to it.
        houseLoader.load(filterType, areaId, page)
        Log.e("HotSaleHouseDialog", "filterType = $filterType")
    }

    /**
     * Mirrors onRentCheckChanged, with "3" for this box and "2" for the other.
     */
    private fun onSaleCheckChanged(otherCheckBox: CheckBox, buttonView: CompoundButton, checked: Boolean) {
        if (checked && otherCheckBox.isChecked) {
            otherCheckBox.isChecked = false
            removeFilterType("2")
        }
        if (checked) {
            addFilterType("3")
        } else {
            removeFilterType("3")
        }
        if (!checked && otherCheckBox.isChecked) {
            return
        }
        page = 1
        houseLoader.load(filterType, areaId, page)
        Log.e("HotSaleHouseDialog", "filterType = $filterType")
    }

    /**
     * Called by the adapter's load-more module; the higher page makes onHotSaleResult append
     * instead of replace.
     */
    private fun onLoadMore() {
        page += 1
        houseLoader.load(filterType, areaId, page)
    }

    private fun onHotSaleResult(result: String) {
        // A result that does not parse is ignored, leaving the list and load-more state unchanged.
        val model = HotSaleModelParser(result).parse() ?: return
        // Any status other than "1" shows the server message as a toast and changes nothing else.
        if ("1" != model.status) {
            com.valtavik.fast.utils.ToastUtils.show(model.message)
            return
        }
        if (page == 1) {
            // Page 1 results go through the diff callback set in onCreate, so unchanged rows keep
            // their views.
            adapter.setDiffNewData(model.house.toMutableList())
        } else {
            adapter.addData(model.house.toMutableList())
        }
        // More pages remain while the total record count exceeds the rows held. Example: with 25
        // records and 20 rows, this round completes and another load is allowed; once the next
        // page adds 5, 25 rows match 25 records and load-more ends.
        if (model.records > adapter.data.size) {
            adapter.loadMoreModule.loadMoreComplete()
        } else {
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the model saved under "data" so a recreated dialog can rebuild its first
        // screen.
        if (savedInstanceState != null) {
            model = savedInstanceState.getParcelable("data")
        }
        // Set here, before any result arrives, because setDiffNewData in onHotSaleResult relies on
        // it.
        adapter.setDiffCallback(HotSaleHouseDiffCallback())
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.loadMoreView = HotSaleLoadMoreView()
        adapter.loadMoreModule.setOnLoadMoreListener(this::onLoadMore)
        // Results are observed against this dialog's lifecycle and routed to onHotSaleResult.
        houseLoader.results().observe(this, this::onHotSaleResult)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        model?.let { outState.putParcelable("data", it) }
        super.onSaveInstanceState(outState)
    }

    override fun showDialog(manager: FragmentManager?) {
        // Removes this instance from the manager before the superclass shows it, so showing the
        // same instance again does not find it already added.
        manager?.beginTransaction()?.remove(this)?.commit()
        super.showDialog(manager)
    }
}
