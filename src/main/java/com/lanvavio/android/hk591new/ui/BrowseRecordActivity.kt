/*
 * Shows the user's browsing records as a paged list. Each page is read from BrowseRecordStore by a
 * background AsyncTask and appended to one shared BrowseRecordAdapter. onCreate wires the adapter,
 * the scroll listener and the back and clear buttons, then loads page 1. Later pages come from the
 * end-of-list listener through the same loadRecords path. Clearing empties the store and the
 * adapter and switches to the empty-state view.
 */
package com.lanvavio.android.hk591new.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.adapter.BrowseRecordAdapter
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.cache.BrowseRecordStore
import com.lanvavio.android.hk591new.callback.EndlessScrollListener
import com.lanvavio.android.hk591new.callback.ListingCallback
import com.lanvavio.android.hk591new.model.ListingData
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity

class BrowseRecordActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_record)

        // This one adapter is shared by the click handler, the scroll listener, the clear dialog
        // and every load task, so all loaded pages build up in it.
        val browseRecordAdapter = BrowseRecordAdapter(this)
        browseRecordAdapter.setBrowseRecordItemClickListener(object : ListingCallback {
            // A null record does nothing; otherwise the record's title goes out as the houseId
            // extra, with type set to rc_chat.
            override fun onListing(listingData: ListingData?) {
                listingData?.let {
                    val mIntent = Intent()
                    val detailStatitics = DetailStateStore.getInstance(mContext)
                    // The DetailStateStore setting decides between the list-style and single detail
                    // screen. Both get the same extras.
                    if (detailStatitics.isJumpDetailList()) {
                        mIntent.setClass(mContext, HouseDetailListActivity::class.java)
                    } else {
                        mIntent.setClass(mContext, HouseDetailActivity::class.java)
                    }
                    val bundle = Bundle()
                    bundle.putString("type", "rc_chat")
                    bundle.putString("houseId", listingData.title)
                    mIntent.putExtras(bundle)
                    this@BrowseRecordActivity.startActivity(mIntent)
                }
            }
        })

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        // This tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = browseRecordAdapter

        // Loads the next page of records when the list is scrolled to the end
        recyclerView.addOnScrollListener(object : EndlessScrollListener(linearLayoutManager) {
            override fun onLoadMore(current_page: Int) {
                loadRecords(browseRecordAdapter, current_page)
            }
        })

        ivBack.setOnClickListener { finish() }

        btnClear.setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage("您確定要清空所有瀏覽記錄嗎？")
                    .setTitle("清空提示")
                    .setPositiveButton(R.string.sys_btn_text_ok) { _, _ ->
                        try {
                            // Both the stored records and the adapter's copy are emptied; the
                            // clear button is hidden as nothing is left to clear.
                            BrowseRecordStore.getInstance().clearRecords()
                            browseRecordAdapter.clearItems()
                            browseRecordAdapter.notifyDataSetChanged()
                            btnClear.visibility = View.GONE
                            recyclerView.visibility = View.GONE
                            llNoBrowseRecord.visibility = View.VISIBLE
                        } catch (e: Exception) {
                        }
                    }
                    .setNegativeButton(R.string.sys_btn_text_cancel) { _, _ -> }.show()
        }

        loadRecords(browseRecordAdapter, 1)
    }

    /**
     * From API 11 on, execute() runs tasks one at a time on a shared serial executor, so the
     * thread pool keeps this load from waiting behind other AsyncTasks.
     */
    private fun loadRecords(browseRecordAdapter: BrowseRecordAdapter?, current_page: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LoadRecordsTask(browseRecordAdapter, current_page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            LoadRecordsTask(browseRecordAdapter, current_page).execute()
        }
    }

    /**
     * The limit parameter receives the page number from loadRecords and is passed unchanged to
     * getRecordPage.
     */
    private inner class LoadRecordsTask(private val adapter: BrowseRecordAdapter?, private val limit: Int) : AsyncTask<String, Void, List<ListingData>>() {

        override fun doInBackground(vararg params: String): List<ListingData>? {
            return queryRecords(*params)
        }

        override fun onPostExecute(t: List<ListingData>?) {
            showRecords(t)
        }

        /**
         * The vararg params are ignored; which page is read depends only on limit.
         */
        protected fun queryRecords(vararg params: String): List<ListingData>? {
            return BrowseRecordStore.getInstance().getRecordPage(limit)
        }

        /**
         * Items are appended, not replaced, so each page lands below earlier ones; nothing happens
         * if the adapter is null. An adapter still empty after the append hides the list and clear
         * button and shows the placeholder, while a non-empty one shows the list and leaves the
         * clear button as it was.
         */
        protected fun showRecords(data: List<ListingData>?) {
            super.onPostExecute(data)
            adapter?.let {
                adapter.addItems(data)
                adapter.notifyDataSetChanged()
                if (adapter.itemCount > 0) {
                    recyclerView.visibility = View.VISIBLE
                    llNoBrowseRecord.visibility = View.GONE
                } else {
                    btnClear.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                    llNoBrowseRecord.visibility = View.VISIBLE
                }
            }
        }
    }
}
