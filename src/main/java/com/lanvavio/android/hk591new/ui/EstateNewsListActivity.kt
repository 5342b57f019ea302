/*
 * Lists property news items that a background AsyncTask reads from NewsStore, and opens tapped
 * items in EstateNewsActivity. onCreate must run initData before the task, since the task uses
 * mNewsDbHelper and mPrefs, and initToolbar creates mAdapter, which the task's result fills.
 * Opening the screen resets the is_has_news_push flag, and each non-empty load stores the last
 * item's name as push_news_title. The toolbar arrow and the back key both go through handleBack.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lanvavio.android.baselib.util.SharedPrefs
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.adapter.NewsAdapter
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.cache.NewsDatabase
import com.lanvavio.android.hk591new.cache.NewsStore
import com.lanvavio.android.hk591new.callback.EndlessScrollListener
import com.lanvavio.android.hk591new.callback.OptionItemCallback
import com.lanvavio.android.hk591new.model.OptionItem
import com.lanvavio.android.hk591new.ui.main.MainActivity
import com.lanvavio.android.hk591new.util.AnalyticsTracker

class EstateNewsListActivity : BaseAppCompatActivity(), OptionItemCallback {

    private lateinit var mAdapter: NewsAdapter
    private lateinit var mPrefs: SharedPrefs
    /**
     * Stays empty unless the launch intent carries where_from; handleBack compares it with jPush.
     */
    private var whereFrom = ""
    private lateinit var mNewsDbHelper: NewsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_list)

        initData()
        initToolbar()
        loadNews()
    }

    private fun initData() {
        val extras = intent.extras
        if (extras != null) {
            whereFrom = if (extras.containsKey("where_from"))
                extras.getString("where_from") ?: ""
            else ""
        }
        mNewsDbHelper = NewsStore(this)

        mPrefs = SharedPrefs(this, "hk591new")
        // Opening the list writes 0 to the news-push flag and commits it.
        mPrefs.putString("is_has_news_push", "0")
        mPrefs.commit()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.left_arrow_icon)
        toolbar.setNavigationOnClickListener { handleBack() }

        val tvMore = findViewById<TextView>(R.id.tv_more)
        // Opens the fixed more-news page in EstateNewsActivity and logs the tap.
        tvMore.setOnClickListener {
            openNews("https://news.example/lists.html?aid=342")
            AnalyticsTracker.trackPropertyNews("列表頭部", "更多資訊")
        }

        mAdapter = NewsAdapter(this)
        // Item taps come back to this activity's onOptionItem.
        mAdapter.setOnListItemClickListener(this)

        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = mAdapter
        recycler_view.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
            }
        })
    }

    private fun loadNews() {
        val pbLoader = findViewById<ProgressBar>(R.id.progress_bar)
        pbLoader.visibility = View.VISIBLE

        // Uses the thread pool on API 11 and later so the load does not queue behind other
        // AsyncTasks on the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LoadNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            LoadNewsTask().execute()
        }
    }

    private inner class LoadNewsTask : AsyncTask<String, Void, List<OptionItem>>() {

        override fun doInBackground(vararg params: String): List<OptionItem>? {
            return mNewsDbHelper.loadNews()
        }

        override fun onPostExecute(result: List<OptionItem>) {
            showNews(result)
        }

        /**
         * The progress bar is hidden in both branches. A non-empty result replaces the adapter's
         * items, scrolls to the last one and saves that item's name under push_news_title; with 5
         * items it scrolls to position 4 and stores data[4].name. An empty result shows the
         * ll_news_default placeholder instead.
         */
        private fun showNews(data: List<OptionItem>) {
            super.onPostExecute(data)

            val pbLoader = findViewById<ProgressBar>(R.id.progress_bar)
            pbLoader.visibility = View.GONE

            if (data.isNotEmpty()) {
                mAdapter.replaceItems(data)
                mAdapter.notifyDataSetChanged()
                val lastIndex = data.size - 1
                if (lastIndex >= 0) {
                    recycler_view.scrollToPosition(lastIndex)

                    val newsData = data[lastIndex]
                    mPrefs.putString("push_news_title", newsData.name)
                    mPrefs.commit()
                }
                val llDefault = findViewById<LinearLayout>(R.id.ll_news_default)
                llDefault.visibility = View.GONE
            } else {
                val llDefault = findViewById<LinearLayout>(R.id.ll_news_default)
                llDefault.visibility = View.VISIBLE
            }
        }
    }

    private fun openNews(url: String) {
        val mIntent = Intent()
        val bundle = Bundle()
        mIntent.setClass(this, EstateNewsActivity::class.java)
        bundle.putString("title", "地產新聞")
        bundle.putString("url", url)
        mIntent.putExtras(bundle)
        startActivity(mIntent)
    }

    /**
     * Starts MainActivity before finishing only when whereFrom is jPush; from any other source it
     * just finishes.
     */
    private fun handleBack() {
        if (whereFrom == "jPush") {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onOptionItem(newsList: OptionItem) {
        // The item's value is used as the page URL; !! throws if it is null.
        openNews(newsList.value!!)
        AnalyticsTracker.trackPropertyNews("列表選項", "新聞點擊")
    }

    /**
     * Every back key event is consumed, so default back handling never runs; handleBack fires only
     * on the first ACTION_DOWN, so a held key or the matching ACTION_UP does not repeat it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                handleBack()
            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The news database is released once the activity is destroyed.
        NewsDatabase.release()
    }
}
