/*
 * Shows estate news split into categories: a horizontal row of tag views sits above a swipeable
 * pager that holds one list fragment per category, and a read-only search box opens a separate
 * search screen. Tags are drawn right away from a cached category response if one exists, and a
 * network request fetches the list again. A successful reply always refreshes the cache but only
 * re-renders when nothing was cached. renderTags fills tagViews, fragments and categoryIndexMap in
 * the same index order, so a page position or category id maps straight to its tag and fragment.
 * Intents, at creation or through onNewIntent, can switch category and push a keyword into that
 * category's fragment.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.list.view

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.fragment.EstateNewsListFragment
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.fragment.EstateNewsListFragmentFactory
import com.lanvavio.android.hk591new.kotlin.ui.news.search.EstateNewsSearchActivity
import com.lanvavio.android.hk591new.util.helper.NavigationHelper
import com.lanvavio.android.hk591new.util.WindowUtils
import com.lanvavio.android.hk591new.widget.SlideViewPager
import com.valtavik.fast.adapter.BaseFragmentPagerAdapter
import com.valtavik.fast.utils.JsonUtils
import com.valtavik.fast.utils.ScreenUtils
import com.valtavik.fast.utils.prefs.CacheManager
import org.json.JSONObject

class EstateNewsListActivity : BaseAppCompatActivity(), View.OnClickListener {
    /**
     * Read from the "aid" extra in onCreate and passed to every fragment that renderTags creates.
     */
    private var aid = ""
    /**
     * Page that last received a keyword from an intent, or -1 if none did; onPageSelected restores
     * the keyword text only on this page.
     */
    private var selectedIndex = -1
    /**
     * Last keyword taken from an intent; clearSearchText empties it again.
     */
    private var keyword = ""
    /**
     * Category id to page position, filled by renderTags; handleIntent looks ids up here with -1
     * as the default.
     */
    private val categoryIndexMap: HashMap<String, Int> = HashMap()
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * One map per tag, in pager order, holding the "tv_name" title and the "tv_name_line"
     * underline.
     */
    private val tagViews: MutableList<HashMap<String, TextView>> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView; window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Content is laid out under the status bar, which is made fully transparent;
            // vStatusBar in init pads the layout by the bar's height.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0x00000000
        }
        setContentView(R.layout.activity_estate_news_list)
        val b = intent.extras
        // Read before init so that tags rendered from the cache already get the right aid.
        aid = JsonUtils.getString(b, "aid")
        // init runs first so that cached tags can build categoryIndexMap and fragments before
        // handleIntent looks up cate_id.
        init()
        handleIntent(intent)
        EventTracker.trackEvent(this@EstateNewsListActivity, "事件点击", "event_click", "进入的次数")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        EstateNewsListFragmentFactory.clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Keeps the keyboard down, since the search box here only opens the search screen.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun handleIntent(i: Intent?) {
        val b = i?.extras
        val cateId = JsonUtils.getString(b, "cate_id")
        // Stays -1 when cate_id is missing or unknown, or when no tags have been rendered yet.
        val index = JsonUtils.getInt(categoryIndexMap, cateId, -1)
        if (index >= 0) {viewPager.currentItem = index}
        // Runs whenever the "keyword" key is present, even with an empty value, which clears the
        // current search.
        if (b?.containsKey("keyword") == true) {
            // If a different page held the old keyword, its fragment is reset first. Example:
            // selectedIndex 2 and a new intent for page 0 means fragment 2 gets
            // searchByKeyword(""), then selectedIndex becomes 0.
            if (selectedIndex != -1 && selectedIndex != index) {
                if (fragments.size > selectedIndex && selectedIndex >= 0) {
                    val fragment = fragments[selectedIndex]
                    if (fragment is EstateNewsListFragment) {fragment.searchByKeyword("")}
                }
            }
            selectedIndex = index
            keyword = JsonUtils.getString(b, "keyword")
            if (!TextUtils.isEmpty(keyword)) {
                etSearch.setText(keyword)
            } else {
                etSearch.setText("")
            }
            // The bounds check skips the search when index is -1 or the fragments are not built
            // yet; the text still lands in the box.
            if (fragments.size > index && index >= 0) {
                val fragment = fragments[index]
                if (fragment is EstateNewsListFragment) {fragment.searchByKeyword(keyword)}
            }
        }
    }

    private fun init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vStatusBar.visibility = View.VISIBLE
            WindowUtils.applyStatusBarHeight(mActivity, vStatusBar)
        } else {
            vStatusBar.visibility = View.GONE
        }
        // 返回
        ivLeft?.setOnClickListener { v -> exitPage() }
        //獲取緩存數據
        val cache = CacheManager.getCache("NewsListCache")
        val data = cache.getString("news_list_item_tag")
        if (!TextUtils.isEmpty(data)) {this@EstateNewsListActivity.renderTags(data)}
        //事件監聽
        rlSearch?.setOnClickListener(this)
        etSearch?.setOnClickListener(this)
        // TYPE_NULL stops the box from taking typed input; a tap goes to onClick and opens the
        // search screen.
        etSearch?.inputType = InputType.TYPE_NULL
        // 獲取列表
        HttpRequestManager.getInstance().get(ApiUrls.NEWS_CATEGORY_LIST) {
            // Gets the cached string as it was at init, so onTagsLoaded can tell whether the tags
            // were already rendered.
            s -> onTagsLoaded(data, s)
        }
        viewPager.setIsScroll(true)
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float,
                positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                this@EstateNewsListActivity.highlightTag(position)
                // The search box shows the keyword only on the page that received it; any other
                // page shows it empty.
                if (selectedIndex == position) {etSearch.setText(keyword)} else {etSearch.setText("")}
            }
        })
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down calls exitPage; key-up and repeats are still consumed by
            // returning true, so the default back handling never runs.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                exitPage()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun exitPage() {finish();NavigationHelper.afterFinish(this)}

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlSearch, R.id.etSearch -> this@EstateNewsListActivity.openSearch()
        }
    }

    /**
     * An empty reply or a status other than "1" is ignored. When a cache existed, a fresh reply
     * only updates the cache for the next launch and does not redraw.
     */
    private fun onTagsLoaded(cachedData: String, result: String) {
        if (!TextUtils.isEmpty(result)) {
            val json = JsonUtils.toJsonObject(result)
            //请求成功
            if (JsonUtils.getJsonString(json, "status") == "1") {
                val pre = CacheManager.getCache("NewsListCache")
                pre.putString("news_list_item_tag", result)
                if (TextUtils.isEmpty(cachedData)) this@EstateNewsListActivity.renderTags(result)
            }
        }
    }

    private fun openSearch() {
        val i = Intent()
        i.setClass(this, EstateNewsSearchActivity::class.java)
        this.startActivity(i)
        EventTracker.trackEvent(this, "事件点击", "event_click", "搜索框")
    }

    /**
     * Walks all tags. The tag at position is made orange and bold, shows its underline, logs an
     * event with its title and is scrolled into view; every other tag is made gray and normal
     * weight and hides its underline.
     */
    private fun highlightTag(position: Int) {
        if (tagViews.size > 0) {
            var tv_name: TextView?
            var tv_name_line: TextView?
            val size = tagViews.size
            for (i in 0 until size) {
                val viewHolder = tagViews[i]
                tv_name = if (viewHolder.containsKey("tv_name")) viewHolder["tv_name"] else null
                tv_name_line =
                    if (viewHolder.containsKey("tv_name_line")) viewHolder["tv_name_line"] else null
                if (position == i) {
                    // 选中
                    if (tv_name != null) {
                        tv_name.setTextColor(Color.parseColor("#ff8000"))
                        tv_name.paint.isFakeBoldText = true
                        // Concatenation turns the CharSequence into a String; a null text becomes
                        // "null" rather than failing.
                        val name = "" + tv_name.text
                        if (!TextUtils.isEmpty(name)) {
                            EventTracker.trackEvent(this, "事件点击", "event_click", name)
                        }
                        this.scrollTagIntoView(tv_name, position)
                    }
                    if (tv_name_line != null) {tv_name_line.visibility = View.VISIBLE}
                } else {
                    if (tv_name != null) {tv_name.setTextColor(Color.parseColor("#4d4d4d"))}
                    if (tv_name != null) {tv_name.paint.isFakeBoldText = false}
                    if (tv_name_line != null) {tv_name_line.visibility = View.GONE}
                }
            }
        }
    }

    /**
     * Treats every tag as having this tag's width, so exceedCount estimates the tag's left offset
     * in the strip. Example: width 200 at position 3 gives 600. If the tag starts at or before the
     * left screen edge, scroll to 400 so the previous tag shows. If its right edge reaches a
     * 720-wide screen, scroll to 600 + 400 - 720 = 280, which leaves the next tag visible. Any
     * exception is swallowed.
     */
    private fun scrollTagIntoView(tvName: TextView, position: Int) {
        try {
            val location = IntArray(2)
            tvName.getLocationOnScreen(location)
            val x = location[0]
            val exceedCount = position * tvName.measuredWidth
            if (x <= 0) {
                horizontalScrollView.smoothScrollTo(
                    exceedCount - tvName.measuredWidth,
                    0
                )
            } else if (x + tvName.measuredWidth >= ScreenUtils.getScreenWidth()) {
                val moveWidth = exceedCount + tvName.measuredWidth * 2 - ScreenUtils.getScreenWidth()
                horizontalScrollView.smoothScrollTo(moveWidth, 0)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Does nothing unless status is "1" and the category array is non-empty, so a bad reply keeps
     * the existing tags. Otherwise it rebuilds the tag row, the fragment list and a new pager
     * adapter from scratch.
     */
    private fun renderTags(arrayJsonString: String) {
        val jsonResult = JsonUtils.toJsonObject(arrayJsonString)
        // 正常结果
        if (JsonUtils.getJsonString(jsonResult, "status") == "1") {
            val data = JsonUtils.getJsonObject(jsonResult, "data")
            val categoryArray = JsonUtils.getJsonArray(data, "category")
            if (categoryArray != null && categoryArray.length() > 0) {
                var tvName: TextView
                var tvNameLine: TextView
                var fragment: Fragment
                var categoryJsonObject: JSONObject
                var viewHolder: HashMap<String, TextView>
                tagViews.clear()
                var contentView: View
                llHeadTagContent?.removeAllViews()
                fragments.clear()
                val fragmentPagerAdapter = BaseFragmentPagerAdapter(supportFragmentManager)
                val length = categoryArray.length()
                for (i in 0 until length) {
                    categoryJsonObject = JsonUtils.getJsonObjectAt(categoryArray, i)
                    val cateId = JsonUtils.getJsonString(categoryJsonObject, "id")
                    val cateName = JsonUtils.getJsonString(categoryJsonObject, "name")
                    val keywordListJsonArray = JsonUtils.getJsonArray(categoryJsonObject, "keyword_list")
                    val keywordList = ArrayList<String>()
                    // Empty keywords are skipped; a category without keyword_list gets an empty
                    // list.
                    if (keywordListJsonArray != null && keywordListJsonArray.length() > 0) {
                        val l = keywordListJsonArray.length()
                        for (k in 0 until l) {
                            val keywordJsonObject = JsonUtils.getJsonObjectAt(keywordListJsonArray, k)
                            val keyword = JsonUtils.getJsonString(keywordJsonObject, "keyword")
                            if (!TextUtils.isEmpty(keyword)) {
                                keywordList.add(keyword)
                            }
                        }
                    }
                    contentView = LayoutInflater.from(this)
                        .inflate(R.layout.item_news_list_tag, null)
                    tvName = contentView.findViewById(R.id.tv_name)
                    tvNameLine = contentView.findViewById(R.id.tv_name_line)
                    tvName.text = cateName
                    // The first tag starts out selected, which matches the pager being set to page
                    // 0 below.
                    if (i == 0) {
                        tvName.paint.isFakeBoldText = true
                        tvName.setTextColor(Color.parseColor("#ff8000"))
                        tvNameLine.visibility = View.VISIBLE
                    }
                    // Each listener captures its own i, so a tap selects that tag's page, and
                    // onPageSelected then highlights it.
                    tvName.setOnClickListener { v -> onTagClicked(i, v) }
                    llHeadTagContent.addView(contentView)
                    viewHolder = HashMap()
                    viewHolder["tv_name"] = tvName
                    viewHolder["tv_name_line"] = tvNameLine
                    tagViews.add(viewHolder)
                    // categoryIndexMap is not cleared here; a later render overwrites entries for
                    // the same ids.
                    categoryIndexMap[cateId] = i
                    fragment = EstateNewsListFragmentFactory.create(cateId, cateName, aid, keywordList)
                    fragments.add(fragment)
                }
                fragmentPagerAdapter.setFragments(fragments)
                viewPager.adapter = fragmentPagerAdapter
                viewPager.currentItem = 0
                // Item click listeners are attached to the fragments 100 ms later rather than
                // right away; this is the only place they are set.
                this.runDelayed({ bindFragmentListeners() }, 100L)
            }
        }
    }

    private fun onTagClicked(position: Int, v: View) {viewPager.currentItem = position}

    private fun bindFragmentListeners() {
        val size = fragments.size
        for (i in 0 until size) {
            val fragment = fragments[i]
            // Only EstateNewsListFragment instances get the listener; other fragment types are
            // skipped.
            if (fragment is EstateNewsListFragment) {fragment.setItemClickListener { v, title, cateId -> clearSearchText(v, title, cateId) }}
        }
    }

    private fun clearSearchText(v: View?, title: String?, cateId: Int) {
        // Clicking any list item clears the remembered keyword and the box, but selectedIndex
        // keeps its value.
        keyword = ""
        etSearch?.setText("")
    }
}
