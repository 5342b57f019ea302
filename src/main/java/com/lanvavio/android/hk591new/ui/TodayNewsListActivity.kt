/*
 * Lists news items stored in the local news database, opens a detail page on tap and opens a wider
 * news list from a link. Opening the screen clears the stored news-push flag. A background task
 * then reads all saved news, fills the adapter on the main thread, scrolls to the newest entry and
 * saves its title in prefs. Leaving by the toolbar or the back key goes through exitPage, which
 * first starts MainActivity when the screen was opened with where_from "jPush". The database is
 * released in onDestroy.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.adapter.NesListAdapter
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.cache.NewsDatabase
import com.lanvavio.android.hk591new.data.NewsDbHelper
import com.lanvavio.android.hk591new.interfaces.EndLessOnScrollListener
import com.lanvavio.android.hk591new.kotlin.ui.news.detail.view.EstateNewsDetailActivity
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.EstateNewsListActivity
import com.lanvavio.android.hk591new.model.News
import com.lanvavio.android.hk591new.ui.main.MainActivity
import com.valtavik.fast.listener.HouseTypeSelectListener
import com.valtavik.fast.utils.JsonUtils
import com.valtavik.fast.utils.prefs.Prefs
import com.valtavik.fast.utils.prefs.CacheManager

class TodayNewsListActivity : BaseAppCompatActivity(), HouseTypeSelectListener<News> {
    /**
     * Read from the "where_from" extra, and only "jPush" changes how exitPage behaves.
     */
    private var whereFrom = ""
    private lateinit var newsAdapter: NesListAdapter
    private lateinit var newsDbHelper: NewsDbHelper
    private lateinit var prefs: Prefs
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.today_news_activity)
        // Order matters: initData creates the database helper and prefs, and initView creates the
        // adapter, all of which the load task started by loadNewsFromDb uses.
        initData()
        initView()
        loadNewsFromDb()
        EventTracker.trackEvent(this, "事件点击", "event_click", "进入的次数")
    }

    private fun initData() {
        val bundle = intent.extras
        whereFrom = JsonUtils.getBundleString(bundle, "where_from")
        newsDbHelper = NewsDbHelper(this)
        prefs = CacheManager.getSharedPreferences("hk591new")
        // Sets the news-push flag to "0" each time the screen opens.
        prefs.put("is_has_news_push", "0")
    }

    private fun initView() {
        //toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.all_title_back)
        toolbar.setNavigationOnClickListener { exitPage() }

        //点击更多资讯
        findViewById<TextView>(R.id.more_news_text)?.setOnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("aid", "418")
            bundle.putString("title", "地產新聞")
            bundle.putString("url", "https://news.property-portal.example/lists.html?aid=418")
            intent.setClass(this@TodayNewsListActivity, EstateNewsListActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

            //event click
            EventTracker.trackEvent(this, "事件点击", "event_click", "更多资讯")
        }

        //recyclerView
        newsAdapter = NesListAdapter(this)
        newsAdapter.setOnItemClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = newsAdapter
        recycler_view.addOnScrollListener(object : EndLessOnScrollListener(linearLayoutManager) {
            override fun loadNextPage(page: Int) {
            }
        })
    }

    /**
     * Reads all stored news off the main thread, then updates the list and the empty-state view in
     * onPostExecute on the main thread.
     */
    private inner class NewsLoadTask : AsyncTask<String?, Void?, List<News>>() {
        override fun doInBackground(vararg params: String?): List<News>? {
            return newsDbHelper.allNews
        }

        override fun onPostExecute(news: List<News>) {
            super.onPostExecute(news)
            progress_bar.visibility = View.GONE
            if (!news.isEmpty()) {
                newsAdapter.setItems(news)
                newsAdapter.notifyDataSetChanged()

                //定位到最后一条
                val lastPosition = news.size - 1
                if (lastPosition >= 0) {
                    recycler_view.scrollToPosition(lastPosition)
                    val newsModel = news[lastPosition]
                    prefs.put("push_news_title", newsModel.title)
                }
                findViewById<View>(R.id.ll_news_default).visibility = View.GONE
            } else {
                // With no stored news the default placeholder is shown instead of the list.
                findViewById<View>(R.id.ll_news_default).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases NewsDatabase once the screen is destroyed.
        NewsDatabase.release()
    }

    private fun openNewsDetail(detailUrl: String, title: String, id: String) {
        //open news detail
        val intent = Intent()
        val b = Bundle()
        intent.setClass(this, EstateNewsDetailActivity::class.java)
        b.putString("title", title)
        b.putString("detail_url", detailUrl)
        b.putString("aid", "418")
        b.putString("id", id)
        b.putString("where_from", "push_estate_news")
        intent.putExtras(b)
        startActivity(intent)
    }

    /**
     * The tracking event is sent on every tap, even when the item is null and no detail page
     * opens.
     */
    override fun onSelect(view: View?, News: News?, position: Int) {
        if (News != null) {
            openNewsDetail(News.detailUrl, News.title, News.id)
        }

        //event click
        EventTracker.trackEvent(this, "事件点击", "event_click", "新闻点击")
    }

    private fun loadNewsFromDb() {
        progress_bar.visibility = View.VISIBLE
        // On API 11 and up the task runs on the thread pool executor instead of the default serial
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            NewsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            NewsLoadTask().execute()
        }
    }

    /**
     * Every back key event is consumed, but only the first ACTION_DOWN with no repeats calls
     * exitPage, so a held key or the matching ACTION_UP cannot exit twice.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                exitPage()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * With where_from "jPush", MainActivity is started before this screen finishes; otherwise the
     * screen just finishes.
     */
    private fun exitPage() {
        if (whereFrom == "jPush") { //如果来源于通知栏
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
