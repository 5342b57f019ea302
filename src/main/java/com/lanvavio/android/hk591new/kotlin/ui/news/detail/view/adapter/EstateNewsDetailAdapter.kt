/*
 * Turns a list of EstateNewsDetail records into article cards in a RecyclerView. Each card shows
 * HTML body text, title, time, view count, share and vote buttons, a nested list of related news
 * and an optional source block. getItemViewType sends an item of type "6" to the web layout and
 * every other item to the default layout. onCreateViewHolder inflates the matching layout, and
 * ListHolder sets up a WebView and an arrow toggle only for the web layout. onBindViewHolder fills
 * the holder and sends every click to the NewsDetailCallback given to setListener.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.detail.view.adapter

import android.annotation.TargetApi
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.NewsDetailCallback
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.adapter.EstateNewsListAdapter
import com.lanvavio.android.hk591new.widget.htmltextview.HtmlImageGetter
import com.lanvavio.android.hk591new.widget.htmltextview.HtmlTextView

class EstateNewsDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives every user action from bound rows and from ListHolderChromeClient. It stays null
     * until setListener is called, and every call uses ?., so clicks made before that do nothing.
     */
    private var listener: NewsDetailCallback? = null

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * ListHolder.init. Only webViewType gets a WebView and an arrow icon.
     */
    private val defaultViewType = 1
    private val webViewType = 2
    private val items: MutableList<EstateNewsDetail> = ArrayList()
    /**
     * Built from the application context, so every row is inflated with that context rather than
     * the parent's.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(BaseApplication.getAppContext())

    fun setListener(listener: NewsDetailCallback) {
        this.listener = listener
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must call a notify method
     * afterwards for the row to appear.
     */
    fun addItem(estateNewsDetail: EstateNewsDetail) {
        items.add(estateNewsDetail)
    }

    /**
     * Matches by equals on EstateNewsDetail and removes only the first match. An item that is not
     * in the list is a no-op, and no notification is sent either way.
     */
    fun removeItem(estateNewsDetail: EstateNewsDetail) {
        if (items.contains(estateNewsDetail)) {
            items.remove(estateNewsDetail)
        }
    }

    /**
     * Returns null instead of throwing for negative or past-the-end positions.
     */
    fun getItem(position: Int): EstateNewsDetail? {
        return if (items.size > position && position >= 0) items[position] else null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: type "6" gives 2, while "5", null or any other value gives 1. A position outside
     * the list also gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        var type = defaultViewType
        if (items.size > position) {
            val item = items[position]
            type = if (item.type == "5") {
                defaultViewType
            } else if (item.type == "6") {
                webViewType
            } else {
                defaultViewType
            }
        }
        return type
    }

    /**
     * Binds only ListHolder rows at in-range positions. Every listener is reassigned on each bind
     * because holders are recycled, so each lambda captures the current item and its bind-time
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items.size > position) {
            val item = items[position]
            if (holder is ListHolder) {
                // Clicking a single image reports its source through onImageClicked. Other image
                // clicks are sent on as a link with code 1; anchors use 2 and the source block
                // uses 3.
                holder.content.setOnClickImageListener { view: View?, imageSource: String?, imageUrl: String?, imageTitle: String?, isSingleImg: Boolean ->
                    if (isSingleImg) {
                        listener?.onImageClicked(imageSource)
                    } else {
                        listener?.onLinkClicked(imageUrl, imageTitle, 1)
                    }
                }
                holder.content.setOnClickATagListener { view: View?, attribute: String?, linkUrl: String? ->
                    // notify link click
                    listener?.onLinkClicked(attribute, linkUrl, 2)
                }
                // The getter is given the same HtmlTextView so that images in the HTML are drawn
                // into this view.
                holder.content.setHtml(item.htmlContent, HtmlImageGetter(holder.content))
                // The arrow is shown only when there is HTML to expand. It exists only on web-type
                // rows, so default rows skip both branches.
                if (!TextUtils.isEmpty(item.htmlContent)) {
                    if (holder.arrowIcon != null)
                        holder.arrowIcon!!.visibility = View.VISIBLE
                } else {
                    if (holder.arrowIcon != null)
                        holder.arrowIcon!!.visibility = View.GONE
                }
                // The tag holds the toggle state, where "0" means the next tap runs the first
                // animation and shows the content. It is reset on every bind so a recycled holder
                // starts from "0".
                holder.arrowIcon?.tag = "0"
                // arrow button
                holder.arrowIcon?.setOnClickListener { view ->
                    //notify animation arrow
                    if (view.tag == "0") {
                        // Each tap flips the tag and plays one of two loaded animations. fillAfter
                        // keeps the arrow in the animation's final pose after it ends, so the pose
                        // matches the current content visibility.
                        view.tag = "1"
                        val rotateAnimation =
                            AnimationUtils.loadAnimation(BaseApplication.getAppContext(), 2130771984)
                        rotateAnimation.fillAfter = true
                        rotateAnimation.interpolator = LinearInterpolator()
                        holder.arrowIcon?.startAnimation(rotateAnimation)
                        holder.content.visibility = View.VISIBLE
                    } else {
                        view.tag = "0"
                        val rotateAnimation =
                            AnimationUtils.loadAnimation(BaseApplication.getAppContext(), 2130771985)
                        rotateAnimation.fillAfter = true
                        rotateAnimation.interpolator = LinearInterpolator()
                        holder.arrowIcon?.startAnimation(rotateAnimation)
                        holder.content.visibility = View.GONE
                    }
                }
                // load web url
                holder.webView?.loadUrl(item.webUrl)
                holder.linkText?.text = item.linkText
                // The position passed to the callback is the one captured at bind time and is not
                // looked up again on click.
                holder.linkText?.setOnClickListener { v: View? ->
                    listener?.onTagClicked(
                        item,
                        position
                    )
                }
                holder.title.text = item.title
                holder.time.text = item.time
                holder.browseCount.text = item.browseCount
                // facebook share
                holder.facebookShare.setOnClickListener { v: View? ->
                    listener?.onFacebookShareClicked(
                        item,
                        position
                    )
                }
                // whatsApp share
                holder.whatsAppShare.setOnClickListener { v: View? ->
                    listener?.onWhatsAppShareClicked(
                        item,
                        position
                    )
                }
                // thumb Up
                holder.thumbUpCount.text = item.thumbUpCount
                holder.thumbUpLayout.setOnClickListener { v: View? ->
                    listener?.onThumbClicked(
                        item,
                        position,
                        true
                    )
                }
                // thumb down
                holder.thumbDownCount.text = item.thumbDownCount
                holder.thumbDownLayout.setOnClickListener { v: View? ->
                    listener?.onThumbClicked(
                        item,
                        position,
                        false
                    )
                }
                // highlight the voted side
                if (item.voteState == "1") {
                    holder.thumbUpLayout.setBackgroundResource(2131232155)
                    holder.thumbUpIcon.setImageResource(2131231694)
                    holder.thumbUpCount.setTextColor(Color.parseColor("#ff8000"))
                    holder.thumbDownLayout.setBackgroundResource(2131232153)
                    holder.thumbDownIcon.setImageResource(2131231688)
                    holder.thumbDownCount.setTextColor(Color.parseColor("#cccccc"))
                } else if (item.voteState == "2") {
                    holder.thumbUpLayout.setBackgroundResource(2131232153)
                    holder.thumbUpIcon.setImageResource(2131231692)
                    holder.thumbUpCount.setTextColor(Color.parseColor("#cccccc"))
                    holder.thumbDownLayout.setBackgroundResource(2131232155)
                    holder.thumbDownIcon.setImageResource(2131231690)
                    holder.thumbDownCount.setTextColor(Color.parseColor("#ff8000"))
                } else {
                    holder.thumbUpLayout.setBackgroundResource(2131232154)
                    holder.thumbUpIcon.setImageResource(2131231693)
                    holder.thumbUpCount.setTextColor(Color.parseColor("#333333"))
                    holder.thumbDownLayout.setBackgroundResource(2131232154)
                    holder.thumbDownIcon.setImageResource(2131231689)
                    holder.thumbDownCount.setTextColor(Color.parseColor("#333333"))
                }
                // A new layout manager and a new EstateNewsListAdapter are created on every bind,
                // so related items are never carried over from a recycled row.
                holder.relatedRecyclerView.layoutManager =
                    LinearLayoutManager(BaseApplication.getAppContext())
                holder.relatedRecyclerView.itemAnimator = DefaultItemAnimator()
                // The related-news header is hidden when the item has no related entries.
                if (item.relatedList.size > 0) {
                    holder.hotInfo.visibility = View.VISIBLE
                } else {
                    holder.hotInfo.visibility = View.GONE
                }
                val relatedAdapter = EstateNewsListAdapter()
                relatedAdapter.addItems(item.relatedList)
                // Only the tapped related item reaches the listener. The nested position1 is
                // ignored.
                relatedAdapter.setOnItemClickListener { view: View?, estate: EstateNewsItem, position1: Int ->
                    listener?.onRelatedItemClicked(
                        estate
                    )
                }
                holder.relatedRecyclerView.adapter = relatedAdapter
                relatedAdapter.notifyDataSetChanged()
                // The source block is hidden only when name, link and image URL are all empty. If
                // any one of them is present, the block is filled in and shown.
                if (TextUtils.isEmpty(item.sourceName) && TextUtils.isEmpty(item.sourceLink) && TextUtils.isEmpty(
                        item.sourceUrl
                    )
                ) {
                    if (holder.sourceLayout != null)
                        holder.sourceLayout!!.visibility = View.GONE
                } else {
                    if (holder.sourceText != null)
                        holder.sourceText!!.text = "" + item.sourceName
                    // The source image URL is loaded into expandButton through the shared
                    // ImageLoader, which supplies its default image.
                    ImageLoader.getInstance().loadUrlWithDefault(item.sourceUrl, holder.expandButton)
                    // image click
                    holder.sourceLayout?.setOnClickListener { v: View? ->
                        if (TextUtils.isEmpty(item.sourceLink)) {
                            listener?.onImageClicked(item.sourceUrl)
                        } else {
                            listener?.onLinkClicked(item.sourceLink, "", 3)
                        }
                    }
                    if (holder.sourceLayout != null)
                        holder.sourceLayout!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Unknown view types fall back to the default layout. Both layouts must contain every view
     * that ListHolder looks up into a non-null field, or holder creation fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: ListHolder
        holder = if (viewType == defaultViewType) {
            val view: View = inflater.inflate(2131493251, parent, false)
            ListHolder(view, defaultViewType)
        } else if (viewType == webViewType) {
            val view: View = inflater.inflate(2131493250, parent, false)
            ListHolder(view, webViewType)
        } else {
            val view: View = inflater.inflate(2131493251, parent, false)
            ListHolder(view, defaultViewType)
        }
        return holder
    }

    /**
     * Ids equal positions, so an item's id changes when earlier items are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Both overloads return true, which tells the WebView the host has handled the request. Pages
     * therefore never navigate inside the card. The request overload covers API 21 and up, and the
     * String overload covers older versions.
     */
    internal class ListHolderWebViewClient : WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return true
        }
    }

    /**
     * Passes the page's fullscreen custom view, together with a shown or hidden flag, to the
     * adapter's listener before the default handling runs.
     */
    internal class ListHolderChromeClient(val adapter: EstateNewsDetailAdapter) :
        WebChromeClient() {
        override fun onHideCustomView() {
            adapter.listener?.onCustomViewChanged(null, null, false)
            super.onHideCustomView()
        }

        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            adapter.listener?.onCustomViewChanged(view, callback, true)
            super.onShowCustomView(view, callback)
        }
    }

    /**
     * The type argument decides whether the WebView setup in init runs. The views that only the
     * web layout needs are nullable fields.
     */
    inner class ListHolder(view: View, type: Int) : RecyclerView.ViewHolder(view) {
        @JvmField
        var title: TextView = view.findViewById(R.id.tvTitle)

        @JvmField
        var time: TextView = view.findViewById(R.id.tvTime)

        @JvmField
        var browseCount: TextView = view.findViewById(R.id.tvBrowse)

        @JvmField
        var facebookShare: ImageView = view.findViewById(R.id.ivShareFacebook)

        @JvmField
        var whatsAppShare: ImageView = view.findViewById(R.id.ivShareWhatsApp)

        @JvmField
        var thumbUpLayout: LinearLayout = view.findViewById(R.id.llThumbUp)

        @JvmField
        var thumbUpIcon: ImageView = view.findViewById(R.id.ivThumbUp)

        @JvmField
        var thumbUpCount: TextView = view.findViewById(R.id.tvThumbUp)

        @JvmField
        var thumbDownLayout: LinearLayout = view.findViewById(R.id.llThumbDown)

        @JvmField
        var thumbDownIcon: ImageView = view.findViewById(R.id.ivThumbDown)

        @JvmField
        var thumbDownCount: TextView = view.findViewById(R.id.tvThumbDown)

        @JvmField
        var hotInfo: TextView = view.findViewById(R.id.tvHotInfo)

        @JvmField
        var relatedRecyclerView: RecyclerView = view.findViewById(R.id.recyclerView)

        @JvmField
        var content: HtmlTextView = view.findViewById(R.id.tvContent)

        /**
         * Assigned only in init for web-type holders and left null otherwise.
         */
        @JvmField
        var webView: WebView? = null

        @JvmField
        var linkText: TextView? = view.findViewById(2131298770)

        /**
         * Looked up only for web-type holders, so bind code must null-check it.
         */
        @JvmField
        var arrowIcon: ImageView? = null

        @JvmField
        var sourceText: TextView? = view.findViewById(2131298767)

        @JvmField
        var expandButton: ImageView? = view.findViewById(2131296959)

        @JvmField
        var sourceLayout: LinearLayout? = view.findViewById(2131297306)

        init {
            // Enables JavaScript and DOM storage. A wide viewport with overview mode fits the page
            // to the view width, and a text zoom fixed at 100 keeps the system font scale from
            // resizing page text. File URLs cannot read other files or other origins.
            if (type == webViewType) {
                webView = view.findViewById(R.id.web_view)
                val webSetting = webView?.settings
                webSetting?.javaScriptEnabled = true
                webSetting?.useWideViewPort = true
                webSetting?.loadWithOverviewMode = true
                webSetting?.allowFileAccess = false
                webSetting?.allowContentAccess = true
                webSetting?.javaScriptCanOpenWindowsAutomatically = true
                webSetting?.setTextZoom(100)
                webSetting?.setSupportZoom(true)
                webSetting?.builtInZoomControls = false
                webSetting?.displayZoomControls = false
                webSetting?.defaultTextEncodingName = "UTF-8"
                // Each API-level check guards a setter that exists only from that level upward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webSetting?.setAllowFileAccessFromFileURLs(false)
                    webSetting?.setAllowUniversalAccessFromFileURLs(false)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSetting?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webSetting?.mediaPlaybackRequiresUserGesture = false
                }
                webSetting?.domStorageEnabled = true
                webSetting?.setAppCacheEnabled(true)
                // Any exception from these removals is swallowed so that the remaining holder
                // setup still runs.
                try {
                    webView?.removeJavascriptInterface("searchBoxJavaBridge_")
                    webView?.removeJavascriptInterface("accessibility")
                    webView?.removeJavascriptInterface("accessibilityTraversal")
                } catch (exception: Exception) {
                }
                // The clients are attached after the settings. The chrome client holds the adapter
                // so it can reach the listener set later through setListener.
                webView?.webViewClient = ListHolderWebViewClient()
                webView?.webChromeClient = ListHolderChromeClient(this@EstateNewsDetailAdapter)
                arrowIcon = view.findViewById(R.id.button_arrow_info)
            }
        }
    }
}
