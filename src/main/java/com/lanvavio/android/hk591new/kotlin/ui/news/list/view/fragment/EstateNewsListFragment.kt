/*
 * Shows a paged list of estate news items with an optional row of tag filters and a keyword
 * search, and opens a browser, new-house or news-detail screen when an item is tapped. Arguments
 * read in onCreate feed every request. onCreateView builds the view once, wires endless scrolling
 * and pull-to-refresh, shows a shimmer placeholder and asks NewsListPresenter for page 1. The
 * presenter answers through onListLoaded, which replaces the list for page 1 and appends for later
 * pages. Tag clicks, refresh and searchByKeyword all restart from page 1 with the current keyword
 * and filters.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.list.view.fragment

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.interfaces.EndLessOnScrollListener
import com.lanvavio.android.hk591new.module.news.list.mvp.view.NewsListView
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem
import com.lanvavio.android.hk591new.module.news.list.mvp.presenter.NewsListPresenter
import com.lanvavio.android.hk591new.kotlin.ui.news.detail.view.EstateNewsDetailActivity
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.adapter.EstateNewsListAdapter
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.valtavik.fast.listener.HouseTypeSelectListener

/**
 * Implements NewsListView so the presenter created in onCreate can hand loaded pages back through
 * onListLoaded.
 */
class EstateNewsListFragment : Fragment(), NewsListView {
    /**
     * Cached across view re-creation: onCreateView inflates and starts loading only while this is
     * null.
     */
    private var rootView: View? = null
    private var scrollListener: EndLessOnScrollListener? = null

    private var presenter: NewsListPresenter? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var shimmerLayout: ShimmerFrameLayout? = null

    /**
     * Tag labels from the "keyword_list" argument; initTypesTabView inserts "全部" at index 0 of
     * this same list.
     */
    private var keywordList: MutableList<String>? = null

    /**
     * Created with the fragment, so the RecyclerView, onListLoaded and searchByKeyword all work on
     * one adapter instance.
     */
    private val adapter = EstateNewsListAdapter()

    // 参数: aid，name，cate_id, keyword_list
    private var name = ""
    private var aid = ""
    private var cateId = ""

    // 当前搜索的关键词
    private var keyword = ""

    // 当前筛选的条件，多个用逗号分隔
    private var selectedFilters = ""

    /**
     * Tag TextViews in display order; index 0 is always the "全部" tag, which onTagClick greys out
     * by position.
     */
    private val filterViews = ArrayList<TextView>()
    /**
     * Labels of the selected non-"全部" tags in click order; onTagClick joins them into
     * selectedFilters.
     */
    private val selectedTags = ArrayList<String>()

    private var itemClickListener: HouseTypeSelectListener<String>? = null


    /**
     * For page 1 or below, the old items and the scroll listener's page count are cleared first,
     * so a refresh or new filter replaces the list; for a later page the items are appended.
     */
    override fun onListLoaded(
        currentPage: Int, pageSize: Int, items: List<EstateNewsItem>, append: Boolean
    ) {
        if (currentPage <= 1) {
            adapter.clearItems()
            scrollListener?.reset()
        }
        adapter.addItems(items)
        adapter.notifyDataSetChanged()

        shimmerLayout?.hideShimmer()
        shimmerLayout?.visibility = View.GONE

        // Refresh is switched off while a next page loads and comes back when its result arrives.
        // It stays off from creation until the first list is shown.
        swipeRefreshLayout?.isEnabled = true
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Reads the arguments before any view exists, so cateId, aid and keywordList are ready when
     * onCreateView first loads and builds the tags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = NewsListPresenter(this)

        arguments?.apply {
            aid = getString("aid") + ""
            name = getString("name") + ""
            cateId = getString("cate_id") + ""
            if (containsKey("keyword_list")) {
                // The stored value is cast to a mutable list so initTypesTabView can insert into
                // it.
                keywordList = get("keyword_list") as MutableList<String>
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_estate_news_list, container, false)
            // Needs rootView already set, because it looks up the tag row inside it.
            initTypesTabView()

            shimmerLayout = rootView?.findViewById(R.id.shimmer_view_container)

            val linearLayoutManager = LinearLayoutManager(context)
            rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                layoutManager = linearLayoutManager
                itemAnimator = DefaultItemAnimator()
                adapter = this@EstateNewsListFragment.adapter
            }
            adapter.setOnItemClickListener { view, item, position ->
                handleItemClick(view, item, position)
            }
            // Called with the next page number when scrolling nears the end; refresh is disabled
            // so a page-1 reload cannot start while this page is in flight.
            scrollListener = object : EndLessOnScrollListener(linearLayoutManager) {
                override fun loadNextPage(currentPage: Int) {
                    swipeRefreshLayout?.isEnabled = false
                    presenter?.loadNewsList(currentPage, cateId, aid, keyword, selectedFilters)
                }
            }
            // scrollListener was assigned just above, so it is non-null here.
            rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(scrollListener!!)

            swipeRefreshLayout = rootView?.findViewById(R.id.swipeRefresh)
            swipeRefreshLayout?.isEnabled = false
            swipeRefreshLayout?.isRefreshing = false
            swipeRefreshLayout?.setColorSchemeColors(Color.parseColor("#ff8000"))
            // Pull-to-refresh reloads page 1 with the current keyword and filters.
            swipeRefreshLayout?.setOnRefreshListener { refreshList() }

            // 配置loading
            setupLoading()
            // The first request always uses an empty keyword and no filters, since nothing has
            // been chosen yet.
            presenter?.loadNewsList(1, cateId, aid, keyword, selectedFilters)
        }
        return rootView
    }

    private fun setupLoading() {
        shimmerLayout?.visibility = View.VISIBLE
        // Left-to-right linear alpha highlight, tilted 20 degrees, one second per pass, restarting
        // each time.
        val builder = Shimmer.AlphaHighlightBuilder().setDirection(Shimmer.Direction.LEFT_TO_RIGHT).setTilt(20f)
            .setIntensity(0f).setDuration(1000).setShape(Shimmer.Shape.LINEAR).setRepeatMode(ValueAnimator.RESTART)
        shimmerLayout?.setShimmer(builder.build())
        shimmerLayout?.showShimmer(true)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches this view from the presenter when the fragment is destroyed.
        presenter?.detachView()
    }

    private fun refreshList() {
        presenter?.loadNewsList(1, cateId, aid, keyword, selectedFilters)
    }

    /**
     * Builds one tappable tag per keyword plus a leading "全部"; with no keywordList the row stays
     * as the layout defines it, and with an empty list it is hidden.
     */
    private fun initTypesTabView() {
        val tagsLayout: LinearLayout? = rootView?.findViewById(R.id.ll_tags)
        if (tagsLayout == null) {
            return
        }

        val tagList = keywordList ?: return
        if (tagList.size > 0) {
            // 第一个固定为"全部"
            tagList.add(0, "全部")

            filterViews.clear()
            selectedTags.clear()
            tagsLayout.removeAllViews()

            // The view tag "1" or "0" records whether a tag is selected; onTagClick reads it to
            // toggle. Only "全部" starts selected.
            for ((index, tabText) in tagList.withIndex()) {
                val tagView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.tag_item, null)
                val tvTag = tagView.findViewById<TextView>(R.id.tv_tag)
                tvTag.text = tabText
                if (index==0) {
                    tvTag.tag = "1"
                    tvTag.setTextColor(Color.parseColor("#FF8000"))
                    tvTag.setBackgroundResource(R.drawable.sekect_tag_tab_2)
                } else {
                    tvTag.tag = "0"
                    tvTag.setTextColor(Color.parseColor("#333333"))
                    tvTag.setBackgroundResource(R.drawable.sekect_tag_tab_1)
                }
                filterViews.add(tvTag)
                tvTag.setOnClickListener { v: View ->
                    onTagClick(tvTag, index, v)
                }
                tagsLayout.addView(tagView)
            }
            tagsLayout.visibility = View.VISIBLE
        } else {
            tagsLayout.visibility = View.GONE
        }
    }

    /**
     * Updates the tag styles and selection, rebuilds selectedFilters, clears the search keyword,
     * notifies the outside listener and reloads page 1.
     */
    private fun onTagClick(mTextView: TextView, position: Int, v: View) {
        if (mTextView.text=="全部") {
            // 点击的是全部，把其他的选项都重置
            selectedTags.clear()
            for (filterTab in filterViews) {
                filterTab.tag = "0"
                filterTab.setTextColor(Color.parseColor("#333333"))
                filterTab.setBackgroundResource(R.drawable.sekect_tag_tab_1)
            }

            mTextView.tag = "1"
            mTextView.setTextColor(Color.parseColor("#FF8000"))
            mTextView.setBackgroundResource(R.drawable.sekect_tag_tab_2)

            EventTracker.trackEvent(context, "事件点击", "event_click", "${name}全部")
        } else {
            val tabId = mTextView.text.toString() + ""
            // Removing first keeps the list free of duplicates: a tag being selected is then added
            // once, a tag being deselected stays removed.
            if (selectedTags.contains(tabId)) {
                selectedTags.remove(tabId)
            }
            if (mTextView.tag=="0") {
                mTextView.tag = "1"
                mTextView.setTextColor(Color.parseColor("#FF8000"))
                mTextView.setBackgroundResource(R.drawable.sekect_tag_tab_2)
                selectedTags.add(tabId)
            } else {
                mTextView.tag = "0"
                mTextView.setTextColor(Color.parseColor("#333333"))
                mTextView.setBackgroundResource(R.drawable.sekect_tag_tab_1)
            }

            // 全部重置为非选中
            val filterTab = filterViews[0]
            filterTab.setTextColor(Color.parseColor("#333333"))
            filterTab.setBackgroundResource(R.drawable.sekect_tag_tab_1)

            EventTracker.trackEvent(context, "事件点击", "event_click", "${name}${tabId}")
        }

        // Joins the labels with commas, for example ["A", "B"] gives "A" after the first pass and
        // "A,B" after the second; with none selected the filter is empty.
        if (selectedTags.size > 0) {
            for (index in selectedTags.indices) {
                selectedFilters = if (index==0) {
                    (selectedTags[index])
                } else {
                    (selectedFilters + "," + selectedTags[index])
                }
            }
        } else {
            selectedFilters = ""
        }
        // A tag change drops any earlier keyword search, so results depend only on the tags.
        keyword = ""

        // Passes the clicked TextView, an empty string and the tag's position, which is 0 for
        // "全部".
        if (itemClickListener!=null) {
            itemClickListener!!.onSelect(mTextView, "", position)
        }

        presenter?.loadNewsList(1, cateId, aid, keyword, selectedFilters)
    }


    /**
     * Lets the host receive tag clicks through onTagClick.
     */
    fun setItemClickListener(itemClickListener: HouseTypeSelectListener<String>?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Picks the target screen by item.type: "4" opens the browser with title and url, "7" the
     * new-house list, "8" the new-house detail by houseId, and any other value the news detail.
     */
    private fun handleItemClick(view: View?, item: EstateNewsItem, position: Int) {
        if (item.type=="4") {
            // banner广告
            val bundle = Bundle()
            bundle.putString("title", item.title)
            bundle.putString("url", item.url)
            val intent = Intent()
            intent.putExtras(bundle)
            // context!! throws if the fragment is no longer attached when the click arrives.
            intent.setClass(context!!, CommonBrowserActivity::class.java)
            startActivity(intent)

            EventTracker.trackEvent(context, "事件点击", "event_click", "广告banner")
        } else if (item.type=="7") {
            // 新盘列表
            val intent = Intent()
            intent.setClass(context!!, NewHouseListActivity::class.java)
            startActivity(intent)

            EventTracker.trackEvent(context, "事件点击", "event_click", "" + item.label)
        } else if (item.type=="8") {
            // 新盘详情
            val bundle = Bundle()
            bundle.putString("id", item.houseId)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(context!!, NewHouseDetailActivity::class.java)
            startActivity(intent)

            EventTracker.trackEvent(context, "事件点击", "event_click", "" + item.label)
        } else {
            val bundle = Bundle()
            bundle.putString("title", item.title)
            bundle.putString("detail_url", item.detailUrl)
            // The detail screen always gets the fixed aid "384", while this list's own cateId is
            // passed separately as list_cate_id next to the item's cate_id.
            bundle.putString("aid", "384")
            bundle.putString("id", item.newsId)
            bundle.putString("cate_id", item.cateId)
            bundle.putString("list_cate_id", cateId)
            bundle.putString("name", name)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(context!!, EstateNewsDetailActivity::class.java)
            startActivity(intent)

            EventTracker.trackEvent(context, "事件点击", "event_click", "列表item")
        }
    }

    /**
     * Clears the list and shows the shimmer before the request, so old results never mix with the
     * new search; the selected tag filters are kept.
     */
    fun searchByKeyword(keyword: String) {
        adapter.clearItems()
        scrollListener?.reset()
        adapter.notifyDataSetChanged()

        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.showShimmer(true)

        this.keyword = keyword
        presenter?.loadNewsList(1, cateId, aid, keyword, selectedFilters)
    }
}
