/*
 * Shows one home-page list in a RecyclerView. It loads pages through dataViewModel, parses each
 * returned string with viewModel, and feeds the items to a load-more adapter. onViewCreated
 * requests the first page and observes the results. Each successful page replaces or extends the
 * adapter data and advances pageNumber, and the adapter's load-more callback requests the next
 * page. Taps open a detail screen chosen by item type, scroll and touch events go to listeners set
 * by the host, and while loading is set the ids of visible items collect in pendingIds until
 * reportExposure sends them as one batch.
 */
package com.lanvavio.android.hk591new.ui.main.home.page

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.util.EventTracker2
import com.lanvavio.android.hk591new.model.House
import com.lanvavio.android.hk591new.ui.newhouse.list.model.NewHouseItem
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity
import com.lanvavio.android.hk591new.ui.main.home.adapter.HomeListAdapter2
import com.lanvavio.android.hk591new.ui.main.home.loadmore.HotSaleLoadMoreView
import com.lanvavio.android.hk591new.ui.main.home.page.listener.ItemEventListener
import com.lanvavio.android.hk591new.ui.main.home.page.listener.ItemStateListener
import com.lanvavio.android.hk591new.ui.main.home.page.viewmodel.ListDataViewModel
import com.lanvavio.android.hk591new.ui.main.home.page.model.ListViewModel
import com.lanvavio.android.hk591new.ui.main.home.view.recycler.ChildRecyclerView
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity

class HomeListFragment : Fragment() {

    private var recyclerView: ChildRecyclerView? = null
    /**
     * Built once in initViews and kept when the view is recreated, so loaded rows survive; it is
     * constructed with listType, so listType must be read first.
     */
    private lateinit var adapter: HomeListAdapter2<Any>
    private var scrollListener: ItemEventListener? = null
    private var touchListener: ItemStateListener? = null
    /**
     * Visible range from the last scroll while loading is set; collectExposedIds walks it with
     * both ends included.
     */
    private var lastVisiblePosition = 0
    private var firstVisiblePosition = 0
    /**
     * Set through setLoading; it shows a loading empty view and turns on exposure collection
     * during scrolling.
     */
    private var loading = false
    var viewCache = mutableMapOf<Int, View>()
    private val viewModel by lazy { ListViewModel() }
    private val dataViewModel by lazy { ListDataViewModel() }

    /**
     * Page to request next: it starts at 1, advances only after a successful page and is reset by
     * refresh.
     */
    private var pageNumber: Int = 1
    /**
     * Comes from the "type" argument in onCreateView, defaulting to "1", and is passed to the
     * adapter and requests and used for detail extras and tracking labels.
     */
    private var listType: String = ""

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            scrollListener?.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Positions are recorded and ids collected only while loading is set; the cast relies
            // on the LinearLayoutManager installed in initViews.
            if (loading) {
                val layoutManager = recyclerView.layoutManager ?: null
                layoutManager?.let {
                    it as LinearLayoutManager
                    firstVisiblePosition = it.findFirstVisibleItemPosition()
                    lastVisiblePosition = it.findLastVisibleItemPosition()
                }
                collectExposedIds()
            }
            // RecyclerView also calls onScrolled with zero deltas after a layout, and those calls
            // are not forwarded to the host listener.
            if (dx == 0 && dy == 0) {
                return
            }
            scrollListener?.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * onTouch returns false, so the RecyclerView still handles each event after the host listener
     * has seen it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val touchDispatcher = View.OnTouchListener { view, event -> onTouch(view, event) }

    /**
     * Start of the current exposure window in milliseconds, sent in seconds by reportExposure and
     * restarted after each report.
     */
    private var lastReportTime = System.currentTimeMillis()
    /**
     * Ids seen but not yet reported, without duplicates; locked because both collectExposedIds and
     * reportExposure change it.
     */
    private val pendingIds: MutableList<String> = ArrayList()

    private fun onLoadMoreRequested() {
        loadPage()
    }

    /**
     * Position indexes the adapter data directly; items that are neither House nor NewHouseItem
     * are ignored.
     */
    private fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = (quickAdapter as HomeListAdapter2<*>).data[position] as MultiItemEntity?
        if (item is House) {
            openHouseDetail(item)
        } else if (item is NewHouseItem) {
            openNewHouseDetail(item)
        }
    }

    /**
     * 新盘详情
     */
    private fun openNewHouseDetail(item: NewHouseItem?) {
        item?.let{
            val intent = Intent()
            val bundle = Bundle()
            // Only the id is passed here, while openHouseDetail passes the whole House as a
            // Serializable.
            bundle.putString("id", item.id())
            intent.putExtras(bundle)
            intent.setClass(requireContext(), NewHouseDetailActivity::class.java)
            startActivity(intent)
            EventTracker.trackClick(requireContext(), "物件推荐栏","house_list", "新盘列表点击")
        }
    }

    /**
     * 物件详情
     */
    private fun openHouseDetail(item: House?) {
        item?.let {
            val intent = Intent()
            intent.setClass(requireContext(), HouseDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("house", item)
            // List type "2" also sends sale_source "1", and every house opened here gets
            // browse_from "1".
            if("2" == listType){
                bundle.putString("sale_source", "1")
            }
            bundle.putString("browse_from", "1")
            intent.putExtras(bundle)
            startActivity(intent)
            // Click tracking is sent only for list types "1" and "2".
            if (listType == "1") {
                EventTracker.trackClick(requireContext(), "物件推荐栏","house_list", "租屋列表点击")
            } else if (listType == "2") {
                EventTracker.trackClick(requireContext(), "物件推荐栏","house_list", "买楼列表点击")
            }
        }

    }

    private fun onTouch(view: View, event: MotionEvent): Boolean {
        touchListener?.onTouch(view, event)
        return false
    }

    private fun loadPage() {
        // The result arrives through the LiveData observed in observeData, not as a return value.
        dataViewModel.load(listType, pageNumber)
    }

    private fun collectExposedIds() {
        // findFirstVisibleItemPosition gives -1 when nothing is visible, which this skips; the
        // inner size check drops positions past the end of the data.
        if (adapter.data.size > 0 && firstVisiblePosition >= 0) {
            synchronized(pendingIds) {
                for (position in firstVisiblePosition..lastVisiblePosition) {
                    if (adapter.data.size > position) {
                        val item = adapter.data[position]
                        var itemId = ""
                        if (item is House) {
                            itemId = item.postId
                        } else if (item is NewHouseItem) {
                            itemId = item.id()
                        }
                        // Ids that are empty or already pending are skipped, so scrolling over the
                        // same rows adds each id once per report.
                        if (!TextUtils.isEmpty(itemId) && !pendingIds.contains(itemId)) {
                            pendingIds.add(itemId)
                        }
                    }
                }
            }
        }
    }

    private fun observeData() {
        // Tied to the view lifecycle, so the observer goes away with the view and is added again
        // when the view is recreated.
        dataViewModel.observeLiveData().observe(viewLifecycleOwner) {
            onDataChanged(it)
        }
    }

    private fun onDataChanged(it: String) {
        // Parses the raw response for this list type; code "1" counts as success.
        val listEntity = viewModel.fetchPage(listType, it)
        if ("1" == listEntity.code()) {
            // Page 1 replaces the rows, so a refresh drops old ones; later pages are appended.
            if (pageNumber == 1) {
                adapter.setNewInstance(listEntity.items().toMutableList())
            } else {
                adapter.addData(listEntity.items())
            }
            adapter.loadMoreModule.loadMoreComplete()
            // With a total of 25 and 10 items a page, the row count goes 10, 20, 25, and the third
            // page ends load-more; a total of 0 never ends it.
            if (adapter.data.size >= listEntity.total() && listEntity.total() > 0) {
                adapter.loadMoreModule.loadMoreEnd()
            }
            // Advances only on success, so after loadMoreFail the same page is requested again.
            pageNumber++
        } else {
            adapter.loadMoreModule.loadMoreFail()
        }
    }

    private fun initViews(view: View) {
        try {
            recyclerView = view.findViewById(R.id.rv_list)
            recyclerView?.layoutManager = (LinearLayoutManager(context))

            //初始化adapter
            if (!::adapter.isInitialized){
                adapter = HomeListAdapter2<Any>(listType)
            }
            recyclerView?.itemAnimator = null
            recyclerView?.adapter = adapter
            // Applies a setLoading call made before the adapter existed.
            if (loading) {
                if (!adapter.hasEmptyView()) {
                    adapter.setEmptyView(R.layout.view_loading)
                }
            }
            if (!loading) {
                adapter.removeEmptyView()
            }
            recyclerView?.setOnTouchListener(touchDispatcher)
            recyclerView?.addOnScrollListener(recyclerScrollListener)
            // Load-more fires by itself at the end of the list, even when the first page does not
            // fill the screen, and the end row does not react to clicks.
            adapter.loadMoreModule.isAutoLoadMore = true
            adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
            adapter.loadMoreModule.enableLoadMoreEndClick = false
            adapter.loadMoreModule.loadMoreView = HotSaleLoadMoreView()
            adapter.loadMoreModule.setOnLoadMoreListener { onLoadMoreRequested() }
            adapter.addChildClickViewIds(R.id.tv_consult)
            adapter.setOnItemClickListener { quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                onItemClick(
                    quickAdapter,
                    view,
                    position
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refresh() {
        // Restarting at page 1 makes the next result replace the adapter data.
        pageNumber = 1
        loadPage()
    }

    fun reportExposure() {
        synchronized(pendingIds) {
            if (pendingIds.size > 0) {
                // Ids are copied and cleared under the lock, so ids collected afterwards go into
                // the next batch.
                val tempList: MutableList<String> = mutableListOf()
                tempList.addAll(pendingIds)
                pendingIds.clear()
                if (tempList.size > 0) {
                    val stringBuffer = StringBuffer()
                    // Ids are joined with "#", so a, b and c become "a#b#c".
                    for (index in tempList.indices) {
                        if (index > 0) {
                            stringBuffer.append("#").append(tempList[index])
                        } else {
                            stringBuffer.append(tempList[index])
                        }
                    }

                    // Sends the window start and length in seconds, with list type "8" sent as
                    // "3"; a start of 1,000,000 ms and a now of 1,030,500 ms give "1000" and "30".
                    EventTracker2.report(
                        (lastReportTime / 1000).toString(),
                        if (listType == "8") "3" else listType,
                        "0",
                        stringBuffer.toString(),
                        "" + (System.currentTimeMillis() - lastReportTime) / 1000,
                        "0",
                        "0",
                        "0",
                    )
                    // Reset only after a report, so a call with nothing pending lets the window
                    // keep growing.
                    lastReportTime = System.currentTimeMillis()
                }
            }
        }
    }

    fun setLoading(open: Boolean) {
        loading = open
        // If the adapter is not built yet, only the flag is stored, and initViews applies it
        // later.
        if (::adapter.isInitialized) {
            if (open) {
                adapter.setEmptyView(R.layout.view_loading)
            } else {
                adapter.removeEmptyView()
            }
        }
    }

    fun setScrollListener(listener: ItemEventListener) {
        scrollListener = listener
    }

    fun setTouchListener(listener: ItemStateListener) {
        touchListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_home_list, container, false)
        // Read before initViews because the adapter is built with listType.
        listType = arguments?.getString("type")?:"1"
        initViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerView?.removeOnScrollListener(recyclerScrollListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first page is requested before observing; LiveData still hands its latest value to a
        // new observer, so an early result is kept.
        loadPage()
        observeData()
    }

    /**
     * Null until onCreateView has run.
     */
    fun getRecyclerView(): ChildRecyclerView? {
        return recyclerView
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties viewCache so cached views do not outlive the fragment's view.
        clearViewCache()
    }

}
