/*
 * Shows a web page full screen under a transparent status bar and intercepts every navigation
 * inside it. onCreate sizes the status-bar view, reads the url extra, configures the WebView and
 * installs a WebViewClient whose two overrides both pass the target address to handleUrl.
 * handleUrl hands WhatsApp and Facebook share links and phone and mail links to other apps, and
 * loads everything else through loadPage; it always reports the navigation as handled. Failures go
 * through dispatchAlert, which makes sure showAlert runs on the main thread.
 */
package com.lanvavio.android.hk591new.ui

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.util.helper.NavigationHelper
import com.lanvavio.android.hk591new.util.WindowUtils
import com.valtavik.fast.utils.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.ThreadUtils

class ObservationActivity: BaseAppCompatActivity(){

    /**
     * Views already looked up, keyed by resource id. Only non-null results are stored.
     */
    private var viewCache = mutableMapOf<Int, View>()

    private fun <T : View> ObservationActivity.findCachedView(resId: Int): T? {
        val cached = viewCache[resId] as T?
        if (cached != null) return cached
        val found = findViewById<T>(resId)
        if (found != null) viewCache[resId] = found
        return found
    }

    /**
     * The starting address, taken from the url extra. handleUrl shadows it with its own parameter
     * and never changes it.
     */
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so the title removal and the
        // system bar flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        setContentView(2131493017)

        // vStatusBar is shown and given the status bar's height through WindowUtils only where the
        // transparent bar was set up above; otherwise it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findCachedView<View>(R.id.vStatusBar)!!.setVisibility(View.VISIBLE)
            WindowUtils.applyStatusBarHeight(
                this@ObservationActivity,
                findCachedView<View>(R.id.vStatusBar)
            )
        } else {
            findCachedView<View>(R.id.vStatusBar)!!.setVisibility(View.GONE)
        }

        url = JsonUtils.getString(this.intent.extras, "url")

        // Every setting goes through a safe call, so a layout without webView skips configuration
        // instead of throwing.
        val webSettings = findCachedView<WebView>(R.id.webView)?.getSettings()
        webSettings?.javaScriptEnabled = true
        webSettings?.useWideViewPort = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.allowFileAccess = true
        webSettings?.allowContentAccess = true
        webSettings?.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings?.blockNetworkImage = false
        webSettings?.textZoom = 100
        webSettings?.setSupportZoom(true)
        webSettings?.builtInZoomControls = false
        webSettings?.displayZoomControls = false
        webSettings?.defaultTextEncodingName = "UTF-8"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings?.setAllowFileAccessFromFileURLs(false)
            webSettings?.setAllowUniversalAccessFromFileURLs(false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings?.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        webSettings?.setDomStorageEnabled(true)
        webSettings?.setAppCacheEnabled(true)
        // The cache mode follows connectivity only at creation time. Online, pages load normally;
        // offline, they come from the cache where possible.
        if (NetworkUtils.isNetworkConnected()) {
            webSettings?.setCacheMode(WebSettings.LOAD_DEFAULT)
        } else {
            webSettings?.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }

        // 移除系统默认注入的 JS 接口
        try {
            // An exception while removing these is swallowed, so the rest of setup still runs.
            findCachedView<WebView>(R.id.webView)?.removeJavascriptInterface("searchBoxJavaBridge_")
            findCachedView<WebView>(R.id.webView)?.removeJavascriptInterface("accessibility")
            findCachedView<WebView>(R.id.webView)?.removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
        }
        findCachedView<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }

        // Both overrides are kept because older platforms call the String version and newer ones
        // call the WebResourceRequest version. Each returns handleUrl's result.
        findCachedView<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(url + "")
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString() + ""
                return handleUrl(url)
            }
        }
        loadPage(url)
    }

    /**
     * Checks run in this order: a WhatsApp send link anywhere in the address, then the Facebook
     * sharer prefix, then the tel: and mailto: schemes. Every path returns true, so the WebView
     * never navigates by itself, and any other address is loaded explicitly at the end.
     */
    private fun handleUrl(url: String): Boolean {
        if (url.contains("whatsapp://send?")) {
            try {
                if (NavigationHelper.isAppInstalled(mContext, "com.whatsapp")) {
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    startActivity(intent)
                } else {
                    dispatchAlert("WhatsApp", "")
                }
            } catch (e: Exception) {
                dispatchAlert("", "啟動WhatsApp失敗，請檢查您的手機是否開啟了該應用程式")
            }
            return true
        }

        if (url.contains("https://www.facebook.com/sharer/sharer.php?u=")) {
            try {
                if (!NavigationHelper.isAppInstalled(mContext, "com.facebook.katana")) {
                    dispatchAlert("FaceBook", "")
                    return true
                } else {
                    val startIndex = url.indexOf("https://www.facebook.com/sharer/sharer.php?u=")
                    val text = url.substring(startIndex + "https://www.facebook.com/sharer/sharer.php?u=".length)
                    // An empty remainder skips the share and falls through to loadPage with the
                    // original address.
                    if (!TextUtils.isEmpty(text)) {
                        val share = Intent(Intent.ACTION_SEND)
                        share.setComponent(
                            ComponentName(
                                "com.facebook.katana",
                                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
                            )
                        )
                        share.setType("text/plain")
                        share.putExtra(Intent.EXTRA_SUBJECT, "分享資訊")
                        share.putExtra(Intent.EXTRA_TEXT, text)
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(share)
                        return true
                    }
                }
            } catch (e: Exception) {
                dispatchAlert("", "啟動Facebook失敗，請檢查您的手機是否開啟了該應用程式")
                return true
            }
        } else {
            // tel: links open with ACTION_VIEW and mailto: links with ACTION_SENDTO. If no app
            // accepts the intent, startActivity throws and the alert path runs instead.
            if (url.startsWith("tel:")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (e: Exception) {
                    dispatchAlert("", "撥打電話失敗，請稍後再試")
                }
                return true
            } else if (url.startsWith("mailto:")) {
                try {
                    val mailto = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    startActivity(mailto)
                } catch (e: Exception) {
                    dispatchAlert("", "發送短信失敗，請稍後再試")
                }
                return true
            }
        }
        loadPage(url)
        return true
    }

    /**
     * Lets callers report from any thread: on the main thread showAlert runs directly, otherwise
     * it is posted with runOnUiThread.
     */
    private fun dispatchAlert(type: String, message: String) {
        if (ThreadUtils.isMainThread()) {
            showAlert(type, message)
        } else {
            runOnUiThread { showAlert(type, message) }
        }
    }

    /**
     * The type picks what is shown. The two install prompts go through NavigationHelper, and
     * "Dialog" shows the message with a single button that only dismisses it. The message is read
     * only by the Dialog branch.
     */
    private fun showAlert(type: String, message: String) {
        if (!TextUtils.isEmpty(type)) {
            when (type) {
                "WhatsApp" -> NavigationHelper.promptWhatsAppInstall(this, "")
                "FaceBook" -> NavigationHelper.promptFacebookInstall(this)
                "Dialog" -> AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(2131755776) { dialog, which -> }
                    .show()
            }
        }
    }

    /**
     * Exceptions from loadUrl are ignored, and nothing happens if the layout has no webView.
     */
    private fun loadPage(url: String) {
        try {
            findCachedView<WebView>(R.id.webView)?.loadUrl(url)
        } catch (e: Exception) {
        }
    }
}
