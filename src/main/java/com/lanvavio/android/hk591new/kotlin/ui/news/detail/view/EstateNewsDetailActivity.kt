/*
 * Shows a scrollable feed of estate news articles that starts with one article and appends the
 * next one each time the reader reaches the bottom. The activity asks the presenter for an initial
 * detail, then for the full article. The presenter answers through onNewsLoaded, which sets newsId
 * to the next article's id so the scroll listener can request it. Callbacks from the adapter
 * handle video fullscreen, likes, sharing, images and in-article links. Links either open another
 * screen of the app or fall back to the in-app browser. Viewing time per article is tracked from
 * scroll positions and lifecycle events and reported to the server.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.detail.view

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.share.ShareHelper
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.EstateNewsDetailView
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.NewsDetailCallback
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetailPresenter
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem
import com.lanvavio.android.hk591new.util.helper.NavigationHelper
import com.lanvavio.android.hk591new.util.WindowUtils
import com.lanvavio.android.hk591new.kotlin.ui.news.detail.view.adapter.EstateNewsDetailAdapter
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.EstateNewsListActivity
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.util.LinkInterceptor
import com.lanvavio.android.baselib.util.ConfigStore
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity
import com.lanvavio.android.hk591new.ui.GalleryActivity
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity
import com.lanvavio.android.hk591new.ui.TodayNewsListActivity
import com.lanvavio.android.hk591new.ui.main.MainActivity
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity
import com.lanvavio.android.hk591new.ui.recommend.view.RecommendListActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.widget.ShareDialog
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.valtavik.fast.utils.JsonUtils

import java.net.URLEncoder

class EstateNewsDetailActivity : BaseAppCompatActivity(), EstateNewsDetailView, NewsDetailCallback {

    private var adapter: EstateNewsDetailAdapter? = null
    private var presenter: EstateNewsDetailPresenter? = null
    /**
     * Detail returned by presenter.loadDetail and shown before the first load finishes; it is
     * removed from the adapter and set to null in onNewsLoaded when isFirst is true.
     */
    private var pendingDetail: EstateNewsDetail? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var shareDialog: ShareDialog? = null
    private var callbackManager: CallbackManager? = null
    private var shareHelper: ShareHelper? = null

    /**
     * Starts as the id from the intent, then is replaced in onNewsLoaded by the next article's id,
     * so it always names the article to request next; an empty value stops further loading.
     */
    private var newsId = ""
    private var articleAid = ""
    private var newsTitle = ""
    private var listCateId = ""
    /**
     * Decides in handleBackPress which screen, if any, is opened before this one finishes.
     */
    private var whereFrom = ""
    /**
     * Like newsTitle, updated from the first visible item whenever scrolling stops, so the toolbar
     * share button shares the article currently on screen.
     */
    private var shareUrl = ""

    /**
     * Set by onBodyShown and onBodyHidden; the scroll listener loads the next article only while
     * this is true.
     */
    private var bodyVisible = false
    /**
     * Last id passed to loadNews from the scroll listener; it keeps repeated onScrolled calls at
     * the bottom from requesting the same article twice.
     */
    private var requestedNewsId = ""

    /**
     * Adapter index of the first visible item, captured when scrolling stops; it can be -1 (no
     * position) when the list is empty.
     */
    private var currentPosition = 0
    /**
     * Index of the item whose viewing time is being measured since startTime.
     */
    private var lastPosition = 0
    private var startTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val w = window
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Lets the layout draw under a transparent status bar; init then shows vStatusBar
            // sized to the status bar height so content is not hidden behind it.
            w.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            w.statusBarColor = Color.TRANSPARENT
        }
        // init looks up views from this layout, so the content view must be set first.
        setContentView(R.layout.activity_estate_news_detail)
        init()
        initFacebookShare()
    }

    private fun init() {
        shareHelper = ShareHelper(this)

        val bundle = intent.extras
        // The extras are read with JsonUtils.getString, and each field is filled from its key in
        // the intent bundle.
        newsId = JsonUtils.getString(bundle, "id")
        articleAid = JsonUtils.getString(bundle, "aid")
        newsTitle = JsonUtils.getString(bundle, "title")
        listCateId = JsonUtils.getString(bundle, "list_cate_id")
        whereFrom = JsonUtils.getString(bundle, "where_from")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.vStatusBar).visibility = View.VISIBLE
            WindowUtils.applyStatusBarHeight(mContext, findViewById(R.id.vStatusBar))
        } else {
            findViewById<View>(R.id.vStatusBar).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackClick() }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener { onShareClick() }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        adapter = EstateNewsDetailAdapter()
        adapter!!.setListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Scrolling has stopped; the first visible item becomes the current article
                    // for sharing and for view-time tracking.
                    currentPosition = layoutManager.findFirstVisibleItemPosition()
                    if (currentPosition >= 0 && adapter != null) {
                        adapter!!.getItem(currentPosition)?.let { detail ->
                            newsTitle = detail.getTitle()
                            shareUrl = detail.getShareUrl()
                        }
                    }
                    // Reports the previous article's time only if the first visible item changed
                    // since the last idle state.
                    updateViewDuration(false)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // At the bottom of the list, load the following news article
                if (!recyclerView.canScrollVertically(1) && bodyVisible && !TextUtils.isEmpty(newsId) && newsId != requestedNewsId) {
                    requestedNewsId = newsId
                    presenter?.loadNews(newsId, listCateId, "386", false)
                }
            }
        })

        // The body stays hidden behind a shimmer placeholder until some article is available.
        findViewById<LinearLayout>(R.id.llBody).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.setShimmer(Shimmer.AlphaHighlightBuilder()
            .setTilt(20f)
            .setIntensity(0f)
            .setDuration(1000L)
            .setShape(Shimmer.Shape.LINEAR)
            .setRepeatMode(ValueAnimator.RESTART)
            .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
            .build())
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.showShimmer(true)

        presenter = EstateNewsDetailPresenter(this)
        // If a detail is returned, it is shown at once and the placeholder is removed; otherwise
        // the shimmer stays until onNewsLoaded hides it.
        pendingDetail = presenter!!.loadDetail(newsId, listCateId, articleAid)
        if (pendingDetail != null) {
            adapter!!.addItem(pendingDetail!!)
            adapter!!.notifyDataSetChanged()
            newsTitle = pendingDetail!!.getTitle()
            shareUrl = pendingDetail!!.getShareUrl()
            findViewById<LinearLayout>(R.id.llBody).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.hideShimmer()
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.visibility = View.GONE
        }
        // Passing true marks this as the first load, so onNewsLoaded swaps out pendingDetail and
        // takes the title and share URL from the result.
        presenter!!.loadNews(newsId, listCateId, articleAid, true)
    }

    private fun onBackClick() {
        handleBackPress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so later results are not delivered to this destroyed activity.
        presenter?.detach()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always reports the time for the item at lastPosition, whether or not
        // scrolling changed it.
        updateViewDuration(true)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the timer on each resume, so time spent paused is not counted.
        startTime = System.currentTimeMillis()
    }

    // Reports the viewing time when the visible article changes or the screen is left
    private fun updateViewDuration(isExit: Boolean) {
        // The early return on -1 keeps an empty list from being treated as a change of article.
        if (currentPosition < 0) return
        if (!isExit) {
            if (currentPosition != lastPosition) {
                reportViewDuration()
                // The timer restarts and lastPosition moves only after the old item's time has
                // been reported, so each span belongs to one item.
                startTime = System.currentTimeMillis()
                lastPosition = currentPosition
            }
        } else {
            reportViewDuration()
        }
    }

    // Only views longer than five seconds are reported
    private fun reportViewDuration() {
        if (lastPosition < 0) return
        var hItem: EstateNewsDetail? = null
        if (adapter != null) hItem = adapter!!.getItem(lastPosition)
        if (hItem != null) {
            // Integer division gives whole seconds: 5999 ms becomes 5 and is not reported, while
            // 6000 ms becomes 6 and is reported.
            val span = (System.currentTimeMillis() - startTime) / 1000
            if (span > 5) {
                HttpRequestManager.getInstance().report(
                    ApiUrls.VIEW_DURATION_URL +
                            "&news_id=" + hItem.getNewsId() +
                            "&view_duration=" + span +
                            "&rand_number=" + System.currentTimeMillis() +
                            "&url=" + URLEncoder.encode(hItem.getUrl(), "UTF-8")
                )
            }
        }
    }

    /**
     * Called by the adapter when web content enters or leaves fullscreen video; entering moves the
     * supplied view into flMovie and keeps the callback so leaving can tell the web view the
     * custom view is hidden.
     */
    override fun onCustomViewChanged(view: View?, callback: WebChromeClient.CustomViewCallback?, enterFullscreen: Boolean) {
        if (enterFullscreen) {
            findViewById<LinearLayout>(R.id.llHead).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBody).visibility = View.GONE
            findViewById<FrameLayout>(R.id.flMovie).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.flMovie).addView(view)
            customViewCallback = callback
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            EventTracker.trackEvent(this, "事件点击", "event_click", "影片进入全屏")
        } else {
            findViewById<LinearLayout>(R.id.llHead).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBody).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.flMovie).visibility = View.GONE
            // On exit the stored customViewCallback is used, not the parameter, because
            // handleBackPress calls this with nulls.
            findViewById<FrameLayout>(R.id.flMovie).removeAllViews()
            customViewCallback?.onCustomViewHidden()
            // Orientation is forced back to portrait, which handleBackPress checks before it
            // finishes the activity.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            EventTracker.trackEvent(this, "事件点击", "event_click", "影片退出全屏")
        }
    }

    override fun onBodyShown() {
        findViewById<LinearLayout>(R.id.llBody)?.visibility = View.VISIBLE
        bodyVisible = true
    }

    override fun onBodyHidden() {
        bodyVisible = false
    }

    override fun onNewsLoaded(detail: EstateNewsDetail, isFirst: Boolean) {
        if (isFirst) {
            // The cached copy shown while loading is replaced by the loaded article
            val cached = pendingDetail
            if (cached != null) {
                // The placeholder item is removed so the list does not show the same article
                // twice.
                adapter?.removeItem(cached)
            }
            pendingDetail = null
            newsTitle = detail.getTitle()
            shareUrl = detail.getShareUrl()
        }
        // The next article's id is stored for the scroll listener; if it is empty, loading stops
        // at this article.
        newsId = detail.getNextNewsId()
        adapter?.addItem(detail)
        adapter?.notifyDataSetChanged()
        EventTracker.trackEvent(this, "新闻类型", "news_type", "浏览新闻-" + detail.getCategory())
        // Hiding the shimmer here covers the case where no pending detail was shown in init.
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.hideShimmer()
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.visibility = View.GONE
    }

    /**
     * Opens the news list for the article's category and closes this screen.
     */
    override fun onTagClicked(detail: EstateNewsDetail, viewType: Int) {
        val b = Bundle()
        val it = Intent()
        it.setClass(this, EstateNewsListActivity::class.java)
        b.putString("cate_id", detail.getCateId())
        it.putExtras(b)
        startActivity(it)
        finish()
        EventTracker.trackEvent(this, "事件点击", "event_click", detail.getCategory() + "标签")
    }

    override fun onImageClicked(src: String?) {
        if (!TextUtils.isEmpty(src)) {
            val arguments = Bundle()
            val it = Intent()
            it.setClass(mContext, GalleryActivity::class.java)
            arguments.putString("isHideActionBar", "0")
            arguments.putInt("index", 0)
            // GalleryActivity gets the single image source as its paths, starting at index 0.
            arguments.putString("paths", src)
            it.putExtras(arguments)
            mContext.startActivity(it)
            EventTracker.trackEvent(this, "事件点击", "event_click", "图片")
        }
    }

    override fun onThumbClicked(detail: EstateNewsDetail, viewType: Int, isLike: Boolean) {
        // "1" marks a like and "2" a dislike; the same value goes to the server and into the
        // detail's like status.
        val status = if (isLike) "1" else "2"
        HttpRequestManager.getInstance().fetch(
            ApiUrls.THUMB_URL + "&news_id=" + detail.getNewsId() + "&status=" + status
        ) { result ->
            handleLikeResult(detail, status, isLike, result)
        }
    }

    /**
     * Acts only when the response parses to a status of "1"; an empty or failed result leaves the
     * detail unchanged.
     */
    private fun handleLikeResult(detail: EstateNewsDetail, status: String, isLike: Boolean, result: String?) {
        if (!TextUtils.isEmpty(result) && JsonUtils.getString(JsonUtils.parse(result), "status") == "1") {
            // The like status is set before the count update, so it stays set even if the count
            // fails to parse.
            detail.setLikeStatus(status)
            try {
                if (isLike) {
                    // Counts are held as strings: a like count of "12" becomes "13"; a non-numeric
                    // count throws, is ignored, and the list is still refreshed in finally.
                    detail.setLikeCount((detail.getLikeCount().toInt() + 1).toString())
                    EventTracker.trackEvent(this, "事件点击", "event_click", "点赞")
                } else {
                    detail.setDislikeCount((detail.getDislikeCount().toInt() + 1).toString())
                    EventTracker.trackEvent(this, "事件点击", "event_click", "降赞")
                }
            } catch (e: Exception) {
            } finally {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onFacebookShareClicked(detail: EstateNewsDetail, viewType: Int) {
        // Uses the ShareDialog created in initFacebookShare, and reports the share to the server
        // with share_type 1.
        LinkInterceptor.shareToFacebook(this, shareDialog, detail.getShareLink())
        EventTracker.trackEvent(this, "事件点击", "event_click", "Facebook分享")
        HttpRequestManager.getInstance().report(ApiUrls.SHARE_URL + "&news_id=" + detail.getNewsId() + "&share_type=1")
    }

    /**
     * WhatsApp is opened only when the app is installed and the article has a URL; if the app is
     * missing, nothing opens.
     */
    override fun onWhatsAppShareClicked(detail: EstateNewsDetail, viewType: Int) {
        try {
            try {
                if (NavigationHelper.isAppInstalled(mContext, "com.whatsapp")) {
                    if (!TextUtils.isEmpty(detail.getUrl())) {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_VIEW
                        // The title and URL are joined by a newline and appended to the send link
                        // as the message text.
                        sendIntent.data = Uri.parse(
                            "https://api.whatsapp.com/send?phone=&text=" + detail.getTitle() + "\n" + detail.getUrl()
                        )
                        startActivity(sendIntent)
                    } else {
                        // This dialog is reached when WhatsApp is installed but the article URL is
                        // empty; its positive button opens the store page.
                        AlertDialog.Builder(this)
                            .setMessage("檢測到未安裝Whatsapp，請前往下載安裝")
                            .setPositiveButton("前往下載") { dialog, _ ->
                                openWhatsAppMarket(dialog)
                            }
                            .setNegativeButton("取消") { dialog, which -> cancelDialog(dialog, which) }
                            .show()
                    }
                }
            } catch (e: Exception) {
                // Any exception while checking or launching shows a failure dialog instead of
                // crashing.
                AlertDialog.Builder(this)
                    .setMessage("啟動Whatsapp失敗，請檢查您的手機是否開啟了該應用程式")
                    .setPositiveButton(R.string.default_ok) { dialog, which -> ignoreDialog(dialog, which) }
                    .show()
            }
        } finally {
            // The finally block tracks and reports every tap with share_type 2, whether the share
            // opened or not.
            EventTracker.trackEvent(this, "事件点击", "event_click", "WhatsApp分享")
            HttpRequestManager.getInstance().report(ApiUrls.SHARE_URL + "&news_id=" + detail.getNewsId() + "&share_type=2")
        }
    }

    /**
     * The dialog is cancelled before the store intent starts; a missing store app throws, and the
     * exception is ignored.
     */
    private fun openWhatsAppMarket(dialog: DialogInterface) {
        try {
            dialog.cancel()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"))
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun ignoreDialog(dialog: DialogInterface, which: Int) {}

    private fun onShareClick() {
        try {
            // Uses the title and share URL of the article last seen at the top of the list, so the
            // content is the title, a newline, and the URL.
            shareHelper?.setShareContent(newsTitle + "\n" + shareUrl)
            shareHelper?.setShareUrl(shareUrl)
            shareHelper?.show()
            EventTracker.trackEvent(this, "事件点击", "event_click", "新闻分享")
        } catch (ignored: Exception) {
        }
    }

    /**
     * Every back key event is consumed, both down and up; only the first down (repeatCount 0)
     * acts, so holding the key does not trigger it repeatedly.
     */
    override fun dispatchKeyEvent(ev: KeyEvent): Boolean {
        if (ev.keyCode == KeyEvent.KEYCODE_BACK) {
            if (ev.action == KeyEvent.ACTION_DOWN && ev.repeatCount == 0) {
                handleBackPress()
            }
            return true
        }
        return super.dispatchKeyEvent(ev)
    }

    private fun handleBackPress() {
        // In portrait the screen closes, after first opening a screen chosen by whereFrom; for any
        // other whereFrom value it simply finishes.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            when (whereFrom) {
                "push_estate_news_list" -> {
                    val intent = Intent(this, EstateNewsListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("aid", articleAid)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                "push_estate_news" -> {
                    val intent = Intent(this, TodayNewsListActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("where_from", "jPush")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                "push_main" -> {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                "jPush" -> {
                    val intent = Intent()
                    // The target list depends on the stored push_list_mode setting: "1" selects
                    // HouseJPushListActivity, and any other value selects RecommendListActivity.
                    intent.setClass(
                        mContext,
                        if (ConfigStore.getInstance(mContext).getString("push_list_mode") == "1")
                            HouseJPushListActivity::class.java
                        else
                            RecommendListActivity::class.java
                    )
                    val b = Bundle()
                    b.putString("referrer", "normal")
                    b.putString("url", "/api/mailPaper/getPushList?registration_id=")
                    intent.putExtras(b)
                    startActivity(intent)
                }
            }
            finish()
        } else {
            // In landscape, back never closes the screen: it leaves video fullscreen if a video is
            // shown, otherwise it only returns to portrait.
            if (findViewById<FrameLayout>(R.id.flMovie).visibility == View.VISIBLE) {
                onCustomViewChanged(null, null, false)
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
        }
    }

    private fun initFacebookShare() {
        // The callback manager must exist before the dialog registers with it; onActivityResult
        // forwards results to it so the share outcome reaches ShareCallback.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog!!.registerCallback(callbackManager, ShareCallback())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    class ShareCallback : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result?) {}
        override fun onCancel() {}
        override fun onError(error: FacebookException?) {}
    }

    /**
     * Routes a tapped article link: known news and new-house addresses open app screens, and
     * anything else opens in the in-app browser. Every branch that completes is tracked as a link
     * click at the end; any exception is swallowed.
     */
    override fun onLinkClicked(url: String?, label: String?, linkType: Int) {
        try {
            if (url == null || TextUtils.isEmpty(url)) return
            // This exact list address opens the news list with aid 342 and cate_id 0, and replaces
            // this screen.
            if (url == "https://news.xy.example/lists?aid=342") {
                val intent = Intent()
                val b = Bundle()
                b.putString("aid", "342")
                b.putString("cate_id", "0")
                intent.setClass(this, EstateNewsListActivity::class.java)
                intent.putExtras(b)
                startActivity(intent)
                finish()
            } else if (url.startsWith("https://news.xy.example/detail/")) {
                // 31 is the length of the matched prefix, so sub is the article id part after it;
                // if it is empty, the link falls back to the browser.
                val sub = url.subSequence(31, url.length)
                if (!TextUtils.isEmpty(sub)) {
                    val arguments = Bundle()
                    arguments.putString("detail_url", url)
                    arguments.putString("id", sub.toString())
                    val it = Intent()
                    it.putExtras(arguments)
                    it.setClass(mContext, EstateNewsDetailActivity::class.java)
                    startActivity(it)
                } else {
                    openInBrowser(url)
                }
            } else if (url.startsWith("https://news.debug.xy.example/detail/")) {
                // 37 is the length of this longer prefix, and the id is taken the same way as in
                // the previous branch.
                val sub = url.subSequence(37, url.length)
                if (!TextUtils.isEmpty(sub)) {
                    val arguments = Bundle()
                    arguments.putString("detail_url", url)
                    arguments.putString("id", sub.toString())
                    val it = Intent()
                    it.putExtras(arguments)
                    it.setClass(mContext, EstateNewsDetailActivity::class.java)
                    startActivity(it)
                } else {
                    openInBrowser(url)
                }
            } else if (url.startsWith("https://newhouse.xy.example/newhouse/home")) {
                val it = Intent()
                it.setClass(mContext, NewHouseListActivity::class.java)
                startActivity(it)
                if (label != null && label.startsWith("觸屏版_地產新聞_")) {
                    // 9 is the length of the label prefix, so only the text after it is tracked.
                    EventTracker.trackEvent(this, "事件点击", "event_click", "" + label.subSequence(9, label.length))
                }
            } else if (url.startsWith("https://newhouse.debug.xy.example/newhouse/home")) {
                val it = Intent()
                it.setClass(mContext, NewHouseListActivity::class.java)
                startActivity(it)
            } else if (url.startsWith("https://newhouse.xy.example/newhouse/detail/")) {
                // 44 is the length of the matched prefix. A "?" in the rest is turned into "&" for
                // the id extra, so "123?aid=5" is passed as "123&aid=5".
                val sub = url.subSequence(44, url.length)
                if (!TextUtils.isEmpty(sub)) {
                    val it = Intent()
                    val arguments = Bundle()
                    arguments.putString("id", sub.toString().replace("?", "&"))
                    it.putExtras(arguments)
                    it.setClass(mContext, NewHouseDetailActivity::class.java)
                    startActivity(it)
                    if (linkType == 1) {
                        EventTracker.trackEvent(
                            this, "事件点击", "event_click",
                            "new_house_" + (if (sub.contains("?")) "" + sub.subSequence(0, sub.indexOf("?")) else if (sub.contains("&")) "" + sub.subSequence(0, sub.indexOf("&")) else "" + sub)
                        )
                    } else if (linkType == 2) {
                    } else if (linkType == 3) {
                        if (sub.contains("aid=")) {
                            // From "aid=" to the next "&": for "123?aid=5&x=1" the column is
                            // "aid=5&x=1" and the tracked result is "aid=5".
                            val column = sub.subSequence(sub.indexOf("aid="), sub.length).toString()
                            var result = column
                            if (column.contains("&")) {
                                result = column.substring(0, column.indexOf("&"))
                            }
                            EventTracker.trackEvent(this, "事件点击", "event_click", "新房$result")
                        }
                    }
                } else {
                    openInBrowser(url)
                }
            } else if (url.startsWith("https://newhouse.debug.xy.example/newhouse/detail/")) {
                // 50 is the length of the matched prefix; only this branch checks for "?" before
                // replacing it, and it does no tracking.
                val sub = url.subSequence(50, url.length)
                if (!TextUtils.isEmpty(sub)) {
                    val it = Intent()
                    val arguments = Bundle()
                    if (sub.contains("?")) {
                        arguments.putString("id", sub.toString().replace("?", "&"))
                    } else {
                        arguments.putString("id", sub.toString())
                    }
                    it.putExtras(arguments)
                    it.setClass(mContext, NewHouseDetailActivity::class.java)
                    startActivity(it)
                } else {
                    openInBrowser(url)
                }
            } else {
                openInBrowser(url)
            }
            EventTracker.trackEvent(this, "事件点击", "event_click", "链接")
        } catch (e: Exception) {
        }
    }

    override fun onRelatedItemClicked(item: EstateNewsItem) {
        // Type "4" items open their URL in the in-app browser; all other items open as another
        // detail screen stacked on this one.
        if (item.getType() == "4") {
            val arguments = Bundle()
            arguments.putString("title", item.getTitle())
            arguments.putString("url", item.getUrl())
            val it = Intent()
            it.putExtras(arguments)
            it.setClass(mContext, CommonBrowserActivity::class.java)
            mContext.startActivity(it)
            EventTracker.trackEvent(this, "事件点击", "event_click", "广告banner")
        } else {
            val arguments = Bundle()
            arguments.putString("title", item.getTitle())
            arguments.putString("detail_url", item.getDetailUrl())
            arguments.putString("aid", "385")
            arguments.putString("id", item.getId())
            arguments.putString("cate_id", item.getCateId())
            val it = Intent()
            it.putExtras(arguments)
            it.setClass(mContext, EstateNewsDetailActivity::class.java)
            mContext.startActivity(it)
            EventTracker.trackEvent(this, "事件点击", "event_click", "热门资讯列表")
        }
    }

    /**
     * Opens the URL in CommonBrowserActivity and passes "webkit" as the JavaScript interface name.
     */
    private fun openInBrowser(url: String?) {
        val arguments = Bundle()
        val it = Intent()
        arguments.putString("url", url)
        arguments.putString("java_script_interface_name", "webkit")
        it.setClass(mContext, CommonBrowserActivity::class.java)
        it.putExtras(arguments)
        mContext.startActivity(it)
    }

}
