/*
 * Binds a list of news entries (OptionItem) to RecyclerView rows. replaceItems swaps the backing
 * list, and onCreateViewHolder inflates a row and looks up its child views once. onBindViewHolder
 * then fills the title, an up-to-two-line summary from note, a relative time built by formatTime
 * from unit, and an image from label. Row clicks hand the bound item to whatever listener is set
 * at click time.
 */
package com.lanvavio.android.hk591new.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.callback.OptionItemCallback
import com.lanvavio.android.hk591new.model.OptionItem
import com.lanvavio.android.hk591new.util.ImageLoader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * -----------------------------------------------------------------
 * 新闻
 * -----------------------------------------------------------------
 */
class NewsAdapter(private var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setOnListItemClickListener is called, and clicks before that do nothing.
     */
    private var listener: OptionItemCallback? = null
    /**
     * Backing list that is always mutated in place. init fills it, so the null branches below only
     * matter if it is reset elsewhere.
     */
    private var items: MutableList<OptionItem>? = null
    private val inflater: LayoutInflater

    init {
        items = ArrayList()
        inflater = LayoutInflater.from(context)
    }

    /**
     * Keeps the same list object when one exists and creates a new one only if it is null.
     */
    private fun clearItems() {
        if (items == null) {
            items = ArrayList()
        } else {
            items!!.clear()
        }
    }

    /**
     * Afterwards the list holds exactly newItems. A null newItems leaves it empty.
     */
    fun replaceItems(newItems: List<OptionItem>?) {
        clearItems()
        prependNewItems(newItems)
    }

    /**
     * -------------------------------------------------------------------------------
     * 往列表头部添加数据
     * -------------------------------------------------------------------------------
     */
    private fun prependNewItems(newItems: List<OptionItem>?) {
        // The whole batch is skipped only when every element is already present, using OptionItem
        // equality. With items [A,B], newItems [B] adds nothing, while [C,B] gives [C,B,A,B].
        // After clearItems, any non-empty batch is always inserted.
        if (items != null && newItems != null) {
            if (!items!!.containsAll(newItems)) {
                items!!.addAll(0, newItems)
            }
        }
    }

    /*** 列表Item点击接口  */
    fun setOnListItemClickListener(onListItemClickListener: OptionItemCallback) {
        this.listener = onListItemClickListener
    }

    /**
     * Returns 0 for a null or empty list, and otherwise its size.
     */
    override fun getItemCount(): Int {
        return if (items != null && items!!.size > 0) {
            items!!.size
        } else 0
    }

    /**
     * Each cast throws if item_estate_news_list lacks the id or the view has a different type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_estate_news_list, parent, false)
            val newsViewHolder = NewsViewHolder(view)
            newsViewHolder.timeView = view.findViewById<View>(R.id.tv_news_time) as TextView
            newsViewHolder.imageView = view.findViewById<View>(R.id.iv_news_img) as ImageView
            newsViewHolder.titleView = view.findViewById<View>(R.id.tv_news_title) as TextView
            newsViewHolder.contentOneView = view.findViewById<View>(R.id.tv_news_content_one) as TextView
            newsViewHolder.contentTwoView = view.findViewById<View>(R.id.tv_news_content_two) as TextView
            newsViewHolder.itemLayout = view.findViewById<View>(R.id.ll_news_item) as LinearLayout
            newsViewHolder.contentLayout = view.findViewById<View>(R.id.ll_news_content) as LinearLayout
            return newsViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is NewsViewHolder && items != null) {
            val optionItem = items!![position]
            //设置标题
            holder.titleView?.text = optionItem.name
            //设置简介内容
            if (TextUtils.isEmpty(optionItem.note)) {
                holder.contentLayout?.visibility = View.GONE
                holder.contentOneView?.visibility = View.GONE
                holder.contentTwoView?.visibility = View.GONE
            } else {
                holder.contentLayout?.visibility = View.VISIBLE
                holder.contentOneView?.visibility = View.VISIBLE
                val content = optionItem.note
                // With line breaks, the first view shows one line and the second view shows the
                // next line. Any later lines are dropped. For example, "a\nb\nc" shows "a" and
                // "b". Trailing empty pieces are removed first, so "a\n" yields only ["a"].
                if (content!!.contains("\n")) {
                    holder.contentOneView?.maxLines = 1
                    //按换行拆分简介，去掉末尾空行
                    val contents = content.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (l in contents.indices) {
                        if (l == 0) {
                            holder.contentOneView?.text = contents[l]
                        } else if (l == 1) {
                            holder.contentTwoView?.text = contents[l]
                        }
                    }
                    holder.contentTwoView?.visibility = View.VISIBLE
                } else {
                    // Without a line break, the whole note may wrap over two lines in the first
                    // view, and the second view is hidden.
                    holder.contentOneView?.maxLines = 2
                    holder.contentOneView?.text = content
                    holder.contentTwoView?.visibility = View.GONE
                }
            }
            //设置时间
            holder.timeView?.text = formatTime(optionItem.unit!!)
            //设置图片
            ImageLoader.getInstance().loadUrlWithDefault(optionItem.label, holder.imageView)
            //点击事件
            holder.itemLayout?.setOnClickListener {
                //点击具体某一项回调方法
                listener?.onOptionItem(optionItem)
            }
        }
    }

    /**
     * Every field is filled in onCreateViewHolder right after construction, so they are non-null
     * while binding.
     */
    inner class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var timeView: TextView? = null
        var imageView: ImageView? = null
        var titleView: TextView? = null
        var contentOneView: TextView? = null
        var contentTwoView: TextView? = null
        var itemLayout: LinearLayout? = null
        var contentLayout: LinearLayout? = null

    }


    /**
     * 将指定日期转换为对应的格式
     */
    private fun formatTime(singleTime: String): String {
        //默认时间为当前
        var time = System.currentTimeMillis()
        // An empty or non-numeric value keeps the current time, which leads to the fallback at the
        // end.
        try {
            if (!TextUtils.isEmpty(singleTime)) {
                time = java.lang.Long.valueOf(singleTime)
            }
        } catch (e: Exception) {
        }

        try {
            val currentTime = System.currentTimeMillis()
            // A timestamp equal to now or in the future skips all branches and reaches the final
            // return.
            if (currentTime > time) {
                val diffTime = currentTime - time
                // 50 hours ago gives month-day with 12-hour hours, as in "03-05 02:30". 30 hours
                // ago gives "昨天 14:30".
                if (diffTime > 48 * 60 * 60 * 1000) {//超过2天就显示日期
                    return SimpleDateFormat("MM-dd hh:mm").format(Date(time))
                } else if (diffTime > 24 * 60 * 60 * 1000) {//超过1天就显示昨天
                    return "昨天 " + SimpleDateFormat("HH:mm").format(Date(time))
                } else {//小于1天就显示时间
                    val dateStr = SimpleDateFormat("HH:mm").format(Date(time))
                    val instance = Calendar.getInstance()
                    instance.timeInMillis = time
                    // AM_PM 0 means morning, so 09:15 today gives "上午 09:15".
                    return if (instance.get(Calendar.AM_PM) == 0) {
                        "上午 $dateStr"
                    } else {
                        "下午 $dateStr"
                    }
                }
            }
        } catch (e: Exception) {
        }

        // Reached for future, current or unparseable times, and shows the present time with
        // seconds.
        return SimpleDateFormat("HH:mm:ss").format(Date(System.currentTimeMillis()))
    }
}
