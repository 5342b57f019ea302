/*
 * Shows the user's message list, fetched page by page from the message list endpoint and fed into
 * a RecyclerView adapter. onCreate wires the back and feedback buttons, builds the adapter and a
 * PagedScrollListener whose onLoadMore calls loadMessages, then loads page 1. loadMessages checks
 * the network, resets the list and shows a spinner for the first page, and issues a GET whose
 * result string goes to parseMessages. parseMessages turns each JSON item into a SearchFilter,
 * hands the batch to the adapter, scrolls, and closes the spinner. The spinner dialog is state
 * shared by loadMessages, parseMessages and onDestroy.
 */
package com.lanvavio.android.hk591new.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.adapter.MessageCenterAdapter
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.callback.PagedScrollListener
import com.lanvavio.android.hk591new.callback.SearchFilterCallback
import com.lanvavio.android.hk591new.model.SearchFilter
import com.lanvavio.android.hk591new.model.UserInfo2
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.callback2.ResponseCallback
import com.lanvavio.android.hk591new.util.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.lanvavio.android.hk591new.widget2.ToastUtils

class MessageCenterActivity : BaseAppCompatActivity() {
    private var adapter: MessageCenterAdapter? = null
    /**
     * Shown only for first-page loads; kept here so parseMessages and onDestroy can dismiss it.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)

        // Initialize UI
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_leave).setOnClickListener {
            startActivity(Intent(this@MessageCenterActivity, FeedbackActivity::class.java))
        }

        // Initialize Adapter
        adapter = MessageCenterAdapter(this)
        // MessageChangeListener's handler is empty, so this class takes no action when a row is
        // tapped.
        adapter?.setOnListItemClickListener(MessageChangeListener())

        // Setup RecyclerView
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            setLayoutManager(layoutManager)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            setAdapter(this@MessageCenterActivity.adapter)
            // Pages after the first arrive through onLoadMore; page 1 is requested directly at the
            // end of onCreate.
            addOnScrollListener(object : PagedScrollListener(layoutManager) {
                override fun onLoadMore(page: Int) {
                    loadMessages(page)
                }
            })
        }
        loadMessages(1)
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps a still-showing spinner from outliving the
        // activity's window, which Android reports as a leaked window.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
        super.onDestroy()
    }

    private fun loadMessages(page: Int) {
        // Without a network nothing is requested and no spinner is shown, so the list keeps its
        // current rows.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort(mContext, mContext.resources.getString(R.string.sys_network_error), 2)
            return
        }

        // Page 1, or any lower number, starts over: the old rows are cleared and a cancelable
        // spinner covers the reload.
        if (page <= 1) {
            adapter?.clearMessages()
            adapter?.notifyDataSetChanged()
            
            progressDialog = ProgressDialog.show(this, "", "正在加載數據...", true)
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog?.setCancelable(true)
        }

        // The request URL carries the user's access token and asks for 20 rows of the given page.
        val httpRequestManager = HttpRequestManager.getInstance()
        val baseApplication: BaseApplication = BaseApplication.getInstance()
        val userInfo: UserInfo2 = baseApplication.userInfo
        val accessToken = userInfo.getAccessToken()
        // The callback always reaches parseMessages, which dismisses the dialog; onDestroy also
        // dismisses it.
        httpRequestManager.get(ApiUrls.messageListUrl + "&access_token=" + accessToken + "&list_rows=20&page=" + page, object : ResponseCallback {
            override fun onResult(result: String) {
                parseMessages(result, page)
            }
        })
    }

    /**
     * A body that is empty, has a status other than "1" or lacks message_list adds no rows but
     * still reaches the dismissal at the end.
     */
    private fun parseMessages(result: String, page: Int) {
        if (!TextUtils.isEmpty(result)) {
            val jsonObject = JsonUtils.toJsonObject(result)
            val status = JsonUtils.getString(jsonObject, "status")
            if (status == "1") {
                val jsonObjectData = JsonUtils.getJsonObject(jsonObject, "data")
                val totalCount = JsonUtils.getString(jsonObjectData, "total_rows")
                val messages = JsonUtils.getJsonArray(jsonObjectData, "message_list")
                messages?.let { array ->
                    val msgList = ArrayList<SearchFilter>()
                    val count = array.length()
                    for (i in 0 until count) {
                        val jsonObjectMessageItem = JsonUtils.getJsonObjectAt(array, i)
                        jsonObjectMessageItem?.let { item ->
                            val type = JsonUtils.getString(item, "type")
                            val content = JsonUtils.getString(item, "content")
                            val postTime = JsonUtils.getString(item, "posttime")
                            val link = JsonUtils.getString(item, "link")

                            // Each message travels in a SearchFilter: keyword holds the type, city
                            // the content, sort the post time and district the link.
                            val message = SearchFilter().apply {
                                keyword = type
                                city = content
                                sort = postTime
                                district = link
                            }
                            // Inserting at index 0 reverses the server order, so items a, b, c
                            // arrive in msgList as c, b, a.
                            msgList.add(0, message)
                        }
                    }

                    // A missing or non-numeric total_rows leaves totalHits at 0, which selects the
                    // branch below that adds rows without comparing against a total.
                    var totalHits = 0
                    try {
                        if (!TextUtils.isEmpty(totalCount)) {
                            totalHits = totalCount!!.toInt()
                        }
                    } catch (e: Exception) {
                        // Ignore
                    }

                    val msgAdapter = adapter
                    if (msgAdapter != null) {
                        if (totalHits > 0) {
                            // With a known total, a batch is added only while the adapter holds
                            // fewer rows than it; with total_rows 40 and 40 rows already shown, a
                            // further page is dropped.
                            if (msgAdapter.getItemCount() < totalHits) {
                                msgAdapter.prependMessages(msgList)
                                msgAdapter.notifyDataSetChanged()
                                // Page 1 scrolls to msgList.size - 1, which is 19 for a full batch
                                // of 20; later pages scroll to msgList.size, which is 20.
                                if (page == 1) {
                                    val selection = msgList.size - 1
                                    if (selection >= 0) {
                                        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(selection)
                                    }
                                } else {
                                    val selection = msgList.size
                                    if (selection >= 0) {
                                        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(selection)
                                    }
                                }
                            }
                        } else {
                            msgAdapter.prependMessages(msgList)
                            msgAdapter.notifyDataSetChanged()
                            if (page == 1) {
                                val selection = msgList.size - 1
                                if (selection >= 0) {
                                    findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(selection)
                                }
                            } else {
                                val selection = msgList.size
                                if (selection >= 0) {
                                    findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(selection)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached whatever the response held, so a reply of any kind closes the spinner.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Item-click callback given to the adapter; its handler is empty.
     */
    class MessageChangeListener : SearchFilterCallback {

        override fun onSearchFilter(messageCenter: SearchFilter) {
        }
    }
}
