/*
 * Runs a keyword search screen for estate news. Each non-empty edit in the search box starts a
 * background GET, and the JSON "data" array in the reply becomes category rows in a RecyclerView.
 * Tapping a row opens EstateNewsListActivity with the keyword and cate_id, then records the
 * keyword in SearchHistoryStore. When the box is empty or the reply has no rows, the stored
 * history chips are shown instead, but only if any were built. Every view lookup goes through
 * getCachedView, which memoises findViewById results in viewCache. Only the newest
 * KeywordSearchTask is tracked, and startSearch cancels the previous one if it is still running.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.search

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.util.WindowUtils
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.EstateNewsListActivity
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.util.EventTracker
import com.valtavik.fast.listener.HouseTypeSelectListener
import com.valtavik.fast.utils.JsonUtils
import com.valtavik.fast.view.FlowLayout

class EstateNewsSearchActivity : BaseAppCompatActivity() {
    /**
     * Holds only the newest task; each non-empty text change replaces it, so older tasks are
     * reachable only from their own threads.
     */
    private var searchTask: KeywordSearchTask? = null
    /**
     * The text watcher, the task's onPostExecute and the row click wiring all share this adapter;
     * callers swap or clear its list and must call notifyDataSetChanged themselves.
     */
    private val adapter = SearchListAdapter()
    /**
     * Keyed by view id and filled lazily by getCachedView; lookups are by key only.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On API 21+ the content is laid out behind a transparent status bar; initViews then sizes
        // vStatusBar to fill that gap.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.ui_estate_news_search)
        initViews()
    }

    private fun initViews() {
        if (Build.VERSION.SDK_INT >= 21) {
            // vStatusBar must exist in ui_estate_news_search, because the !! throws if the lookup
            // returns null.
            getCachedView(R.id.vStatusBar)!!.visibility = View.VISIBLE
            WindowUtils.applyStatusBarHeight(mContext, getCachedView(R.id.vStatusBar))
        } else {
            getCachedView(R.id.vStatusBar)!!.visibility = View.GONE
        }
        (getCachedView(R.id.tvCancel) as? View)?.setOnClickListener { view ->
            val intent = Intent()
            // Cancel does not simply go back: it opens the list screen with an empty keyword and
            // finishes this one.
            intent.setClass(this, EstateNewsListActivity::class.java)
            val bundle = Bundle()
            bundle.putString("keyword", "")
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
        (getCachedView(R.id.etSearch) as EditText).isCursorVisible = true
        (getCachedView(R.id.etSearch) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable) {}
            // A non-empty edit starts a new request; an empty box clears the rows and shows the
            // history panel only if chips exist.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(charSequence)) {
                    (getCachedView(R.id.ivSearchClear) as? View)?.visibility = View.VISIBLE
                    startSearch(charSequence.toString())
                } else {
                    (getCachedView(R.id.ivSearchClear) as? View)?.visibility = View.GONE
                    adapter.clearItems()
                    adapter.notifyDataSetChanged()
                    // childCount > 0 only when initViews added the FlowLayout from
                    // createHistoryView and it was not cleared, so the panel follows that.
                    if ((getCachedView(R.id.llHistoryContent) as LinearLayout).childCount > 0) {
                        (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.VISIBLE
                        adapter.clearItems()
                        adapter.notifyDataSetChanged()
                    } else {
                        (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.GONE
                    }
                }
            }
        })
        (getCachedView(R.id.ivSearchClear) as? View)?.setOnClickListener { view ->
            (getCachedView(R.id.etSearch) as? EditText)?.setText("")
        }
        val linearLayoutManager = LinearLayoutManager(this)
        (getCachedView(R.id.recyclerView) as RecyclerView).layoutManager = linearLayoutManager
        (getCachedView(R.id.recyclerView) as RecyclerView).itemAnimator = DefaultItemAnimator()
        (getCachedView(R.id.recyclerView) as RecyclerView).setHasFixedSize(true)
        (getCachedView(R.id.recyclerView) as RecyclerView).adapter = adapter
        // The row's map carries the server's cate_id, while the keyword is read from the edit text
        // at tap time. addHistory still runs after finish(), because finish only schedules the
        // activity's destruction.
        adapter.setItemClickListener { view, hashMap, _ ->
            val cateId = JsonUtils.getMapValue(hashMap, "cate_id")
            val intent = Intent()
            intent.setClass(this, EstateNewsListActivity::class.java)
            val bundle = Bundle()
            bundle.putString("keyword", "${(getCachedView(R.id.etSearch) as EditText).text}")
            bundle.putString("cate_id", "$cateId")
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
            SearchHistoryStore.getInstance().addHistory("${(getCachedView(R.id.etSearch) as EditText).text}")
        }
        // History is read only once, here, so keywords added while this screen is open do not
        // appear as new chips. "name" is the map key that createHistoryView reads chip text from.
        val listKeyWord = SearchHistoryStore.getInstance().getHistoryList("name")
        if (listKeyWord.size > 0) {
            (getCachedView(R.id.llHistoryContent) as LinearLayout).removeAllViews()
            val flowLayout = createHistoryView("name", listKeyWord)
            (getCachedView(R.id.llHistoryContent) as LinearLayout).addView(flowLayout)
            (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.GONE
        }
        (getCachedView(R.id.llHistoryClear) as? View)?.setOnClickListener { view ->
            AlertDialog.Builder(this)
                    .setMessage("清除歷史記錄？")
                    .setTitle("溫馨提示")
                    .setPositiveButton(R.string.dialog_confirm) { dialog, _ ->
                        try {
                            (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.GONE
                            // The panel is hidden before the store is cleared, so it stays hidden
                            // even if a later step throws; the catch swallows any such exception.
                            SearchHistoryStore.getInstance().clearHistory()
                            (getCachedView(R.id.llHistoryContent) as LinearLayout).removeAllViews()
                        } catch (e: Exception) {
                        }
                    }
                    .setNegativeButton(R.string.dialog_cancel) { dialog, _ -> }
                    .show()
            // The event is tracked when the dialog is shown, whether or not the user then
            // confirms.
            EventTracker.trackEvent(this, "事件点击", "event_click", "清空搜寻记录")
        }
    }

    private fun startSearch(keyword: String) {
        // Cancelling first means that, of overlapping requests, only the newest task's reply is
        // meant to reach the list.
        cancelSearch()
        searchTask = KeywordSearchTask(keyword)
        // On API 11+ the thread pool lets requests run in parallel instead of queuing behind each
        // other on the default serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            // The empty vararg is passed only to satisfy execute; the task takes its keyword from
            // its constructor.
            searchTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<String>(0))
        } else {
            searchTask?.execute(*arrayOfNulls<String>(0))
        }
    }

    // Stops a running keyword request before a new one starts
    private fun cancelSearch() {
        // Only RUNNING tasks are cancelled. cancel(false) does not interrupt an HTTP call already
        // in flight; it marks the task so its result is not applied.
        if (searchTask != null && searchTask!!.status == AsyncTask.Status.RUNNING) {
            searchTask!!.cancel(false)
        }
    }

    /**
     * Being inner, the task holds the activity and reads its views and adapter directly in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class KeywordSearchTask internal constructor(private val keyword: String) : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg strings: String): String? {
            // The check skips the request only if cancel came before the background thread
            // started. The keyword is URI-encoded and joined with "&"; for example "a b" becomes
            // "&keyword=a%20b".
            return if (isCancelled) null else HttpRequestManager.getInstance().doGet(ApiUrls.NEWS_SEARCH_URL + "&keyword=" + Uri.encode(keyword))
        }

        /**
         * Runs on the main thread, so it can touch views and the adapter.
         */
        override fun onPostExecute(result: String) {
            if (isCancelled) return
            // Any parse or view error is swallowed, which leaves the current rows and panel as
            // they were.
            try {
                if (!TextUtils.isEmpty(result)) {
                    val jsonObject = JsonUtils.parseJSONObject(result)
                    val status = JsonUtils.getJSONString(jsonObject, "status")
                    // Status is compared as the string "1"; any other status changes nothing on
                    // screen.
                    if (status == "1") {
                        val array = JsonUtils.getJSONArray(jsonObject, "data")
                        // Each element of a non-empty array becomes a map with cate_id, news_count
                        // and name, all read as strings.
                        if (array != null && array.length() > 0) {
                            val arrayList = ArrayList<HashMap<String, String>>()
                            for (i in 0 until array.length()) {
                                val objectData = JsonUtils.getJSONObject(array, i)
                                val map = HashMap<String, String>()
                                map["cate_id"] = JsonUtils.getJSONValue(objectData, "cate_id")
                                map["news_count"] = JsonUtils.getJSONValue(objectData, "news_count")
                                map["name"] = JsonUtils.getJSONValue(objectData, "name")
                                arrayList.add(map)
                            }
                            // Showing results hides the history panel, so the rows and the chips
                            // are never visible together after a successful search.
                            if (arrayList.size > 0) {
                                (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.GONE
                            } else {
                                if ((getCachedView(R.id.llHistoryContent) as LinearLayout).childCount > 0) {
                                    (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.VISIBLE
                                } else {
                                    (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.GONE
                                }
                            }
                            // The adapter keeps this list by reference rather than copying it.
                            adapter.setItems(arrayList)
                            adapter.notifyDataSetChanged()
                        } else {
                            // A missing or empty data array clears the rows and falls back to
                            // history, as an empty search box does.
                            adapter.clearItems()
                            adapter.notifyDataSetChanged()
                            if ((getCachedView(R.id.llHistoryContent) as LinearLayout).childCount > 0) {
                                (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.VISIBLE
                            } else {
                                (getCachedView(R.id.llHistory) as LinearLayout).visibility = View.GONE
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Binds maps of strings into rows that show name and news_count, and reports taps through a
     * HouseTypeSelectListener.
     */
    private class SearchListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Inflates from the application context instead of the activity.
         */
        private val inflater: LayoutInflater = LayoutInflater.from(BaseApplication.getInstance())
        private var items: MutableList<HashMap<String, String>> = ArrayList()
        private var itemClickListener: HouseTypeSelectListener<HashMap<String, String>>? = null

        /**
         * Returns items.size, which is 0 for an empty list.
         */
        override fun getItemCount(): Int = if (items.isNotEmpty()) items.size else 0
        /**
         * The id equals the position, so row 3 has id 3.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Replaces the reference; a later clearItems empties the caller's list as well.
         */
        fun setItems(items: MutableList<HashMap<String, String>>) {
            this.items = items
        }

        /**
         * Clears the list in place, and the caller must still call notifyDataSetChanged.
         */
        fun clearItems() {
            items.clear()
        }

        fun setItemClickListener(listener: HouseTypeSelectListener<HashMap<String, String>>?) {
            this.itemClickListener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.habit_estate_news_list_search_item, parent, false)
            return ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Skips binding when the position is past the current list, which can happen if the
            // list shrank before notify.
            if (holder is ListHolder && items.size > position) {
                val hashMap = items[position]
                val name = JsonUtils.getMapValue(hashMap, "name")
                val count = JsonUtils.getMapValue(hashMap, "news_count")
                holder.tvName.text = name
                holder.tvCount.text = count
                // The listener captures this bind's map and position, and rebinding the holder
                // replaces it.
                holder.rlItem.setOnClickListener { view ->
                    itemClickListener?.onSelect(view, hashMap, position)
                }
            }
        }

        inner class ListHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvName)
            val tvCount: TextView = view.findViewById(R.id.tvCount)
            val rlItem: RelativeLayout = view.findViewById(R.id.rlItem)
        }
    }

    /**
     * Only non-null results are cached, so an id missing from the layout is searched again on
     * every call. A first call for etSearch runs findViewById; later calls return the map entry.
     */
    fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) viewCache[viewId] = view
        }
        return view
    }

    /**
     * Builds a chip for each map in listHotCity, with chip text taken from the map value under
     * key. Sizes come from dimension resources in pixels.
     */
    private fun createHistoryView(key: String, listHotCity: ArrayList<HashMap<String, String>>): FlowLayout {
        val flowLayout = FlowLayout(this)
        flowLayout.setTextViewHeight(resources.getDimension(R.dimen.search_history_item_height).toInt())
        flowLayout.setTextPadding(resources.getDimension(R.dimen.search_history_item_padding), 0f,
                resources.getDimension(R.dimen.search_history_item_padding), 0f)
        flowLayout.setTextMargin(0f, 0f, resources.getDimension(R.dimen.search_history_item_padding), resources.getDimension(R.dimen.search_history_item_padding))
        flowLayout.setTextSingleLine(true)
        flowLayout.setTextColor(Color.parseColor("#4C4C4C"))
        flowLayout.setTextSize(0, resources.getDimension(R.dimen.H3))
        flowLayout.setTextBackgroundResource(R.drawable.shape_lable_gray_corner)

        // Tapping a chip puts its keyword in the box and moves the cursor to the end. Because
        // setText fires the TextWatcher, this also starts a search at once.
        flowLayout.setData(key, listHotCity) { view, o, _ ->
            if (o != null && o is HashMap<*, *>) {
                val keyword = JsonUtils.getMapValue(o as HashMap<String, String>, key)
                if (!TextUtils.isEmpty(keyword)) {
                    (getCachedView(R.id.etSearch) as? EditText)?.setText(keyword)
                    (getCachedView(R.id.etSearch) as? EditText)?.setSelection(keyword.length)
                }
            }
        }
        return flowLayout
    }
}
