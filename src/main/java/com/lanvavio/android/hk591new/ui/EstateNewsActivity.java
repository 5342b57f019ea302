/*
 * Shows an estate news page in a WebView under a toolbar, adding device, id and version query
 * parameters to estate-site URLs before loading them. onCreate runs _init (reads url, title and
 * where_from from the extras and logs analytics), then _initView (wires the toolbar, share button,
 * WebView clients and JavaScript bridge), then _initData (loads the first URL); _initData depends
 * on the url set by _init and the webView set by _initView. Link taps inside the page go through
 * shouldOverrideUrlLoading: house detail links open native detail screens, WhatsApp, Facebook, tel
 * and mailto links go to other apps, and other links load in place. Page script reports share text
 * and filter values through JsBridge, which posts to the Handler so the share button changes on
 * the main thread. Back presses walk the WebView history first, then either switch to the news
 * list or open a screen chosen by where_from and finish.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AnalyticsUtils;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.WebTracker;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.EstateNewsListActivity;

import java.util.Locale;

public class EstateNewsActivity extends BaseAppCompatActivity {
    private TextView titleView;
    /**
     * Starting URL from the extras, with params appended in _init; _goBackAction may replace it
     * with the news list URL, and an empty value means _initData loads nothing.
     */
    private String url = "";
    private String title = "";
    /**
     * Value of the where_from extra, "" when the key is absent; _init uses it for analytics and
     * _goBackAction and returnToSource use it to pick where back leads.
     */
    private String whereFrom = "";
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Set just before the news list is loaded on back from an app link; the next
     * doUpdateVisitedHistory clears the back stack once and resets it, so back from the list
     * leaves the screen instead of returning to the article.
     */
    private boolean shouldClearHistory = false;
    /**
     * shareTitle comes from the page title or JsBridge and shareUrl only from JsBridge; both are
     * written on the bridge thread and read when the share button is tapped.
     */
    private String shareTitle = "";
    private String shareUrl = "";
    private ImageView shareButton;
    /**
     * Key-value stores that JsBridge fills with rent and sale filter values sent by the page.
     */
    private CacheStore saleNewsTag;
    private CacheStore rentNewsTag;
    /**
     * When its is_open_debug_model flag is set, _init rewrites .estate.example hosts to
     * .debug.estate.example.
     */
    private CacheStore cacheHelper;
    private Handler handler;
    private long startTime = 0;
    /**
     * URL of the page last started, written by onPageStarted on the UI thread and read by JsBridge
     * methods, which the WebView calls on a background thread; volatile makes the latest value
     * visible there.
     */
    private volatile String pageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Created in onCreate, so it runs on the main thread's looper and lets JsBridge change the
        // share button from its own thread: what 0 hides the button, what 1 shows it.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (shareButton != null) {
                            shareButton.setVisibility(View.GONE);
                        }
                        break;

                    case 1:
                        if (shareButton != null) {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };

        // The url must be read before the view setup, and the view setup must finish before
        // _initData calls loadUrl.
        _init();
        _initView();
        _initData();

        // Start of the browsing time that onDestroy reports.
        startTime = System.currentTimeMillis();
    }

    private void _init() {
        // Built on the application context, unlike the two per-screen stores below.
        cacheHelper =  new CacheStore("591hk_cache_debug", BaseApplication.getInstance());
        rentNewsTag = new CacheStore("RentNewsTag", this);
        saleNewsTag = new CacheStore("SaleNewsTag", this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.containsKey("url") ? bundle.getString("url") : "";
            title = bundle.containsKey("title") ? bundle.getString("title") : "";
            whereFrom = bundle.containsKey("where_from") ? bundle.getString("where_from") : "";

            if(!TextUtils.isEmpty(url) && url.startsWith("http")){
                url = appendParams(url);

                if(null != cacheHelper){
                    if(cacheHelper.getBoolean("is_open_debug_model")){
                        // The contains check keeps an already-debug host from being rewritten a
                        // second time.
                        if(!url.contains(".debug.estate.example")){
                            url = url.replace(".estate.example",".debug.estate.example");
                        }
                    }
                }
            }

            if(whereFrom.equals("jPush")){
                AnalyticsTracker.trackEvent("地產新聞","新聞推送","新聞閱讀");
            }else if(whereFrom.equals("app_link")){
                AnalyticsTracker.trackEvent("地產新聞","appLink","新聞閱讀");
            }
        }

        // Logged on every open, in addition to the source-specific event above.
        AnalyticsTracker.trackEvent("地產新聞","新聞總覽","新聞閱讀");
    }

    @SuppressLint("JavascriptInterface")
    private void _initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        shareButton = (ImageView) findViewById(R.id.iv_share_news);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享資訊");
                    // Share text is the title, a newline, then the page URL with a fixed aid
                    // parameter appended.
                    intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareUrl + "&aid=347");
                    // NEW_TASK is set because the chooser is started through the stored context
                    // field rather than this activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Intent.createChooser(intent, "分享給好友"));

                    AnalyticsTracker.trackEvent("地產新聞","新聞頭部","分享點擊");
                } catch (Exception e) {
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.left_arrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _goBackAction();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 開放對JS的window.open權限,可以讓網頁使用JS的window.open開啟頁面
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (!TextUtils.isEmpty(url)) {
                    // Only estate.example hosts get device, id and version params, so other sites
                    // never receive them.
                    if (isEstateHost(url)) {
                        url = appendParams(url);
                    }

                    if (url.contains("estate.example/rent-detail-") || url.contains("estate.example/sale-detail-")) {
                        String id = "";
                        String tempId = url.substring(url.indexOf("-detail-") + "-detail-".length());
                        if (!TextUtils.isEmpty(tempId)) {
                            String[] arr1 = tempId.split(".html");
                            if (arr1 != null && arr1.length > 0) {
                                id = arr1[0].replace(".html", "");
                                id = url.contains("estate.example/rent-detail-") ? "R" + id : "S" + id;
                            }
                        }

                        String newsId = "";
                        if (url.contains("&newsId=")) {
                            String tempNewsId = url.substring(url.indexOf("&newsId=") + "&newsId=".length());
                            if (!TextUtils.isEmpty(tempNewsId)) {
                                String[] arr2 = tempNewsId.split("&");
                                if (arr2 != null && arr2.length > 0) {
                                    newsId = arr2[0].replace("&", "");
                                }
                            }
                        }

                        Intent intent = new Intent();
                        DetailStateStore store = DetailStateStore.getInstance(context);
                        // The DetailStateStore flag decides between the swipeable detail list and
                        // the single detail screen; returning true below keeps the WebView from
                        // also loading the link.
                        intent.setClass(context, store.isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "rc_chat");
                        bundle.putString("houseId", id);
                        bundle.putString("newsId", newsId);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        if(id.startsWith("R")){
                            AnalyticsTracker.trackEvent("地產新聞","新聞點擊","跳轉出租詳情頁");
                        }else if(id.startsWith("S")){
                            AnalyticsTracker.trackEvent("地產新聞","新聞點擊","跳轉出售詳情頁");
                        }

                        return true;
                    }

                    // News detail links are only logged here and then fall through to the in-place
                    // load at the end.
                    if(url.contains("estate.example/detail?id=")){
                        AnalyticsTracker.trackEvent("地產新聞","新聞點擊","跳轉新聞詳情頁");

                        AnalyticsUtils.INSTANCE.logEvent(context, "page_news", "item_name", "click_news_detail");
                    }

                    //Handle WhatsApp Share
                    if (url.contains("whatsapp://send?text=")) {
                        try {
                            // If WhatsApp is missing a dialog is shown and the link is dropped; an
                            // empty text or a thrown exception falls through to the later checks.
                            if (!ensureWhatsAppInstalled()) {
                                return true;
                            }

                            String title = url.substring(url.indexOf("whatsapp://send?text=") + "whatsapp://send?text=".length());
                            if (!TextUtils.isEmpty(title)) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_VIEW);
                                // The text after text= is passed unchanged to the api.whatsapp.com
                                // web endpoint, which the system routes to the app.
                                sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=&text=" + title));
                                startActivity(sendIntent);

                                AnalyticsTracker.trackEvent("地產新聞","其他點擊","whatsApp點擊");

                                return true;
                            }
                        } catch (Exception e) {
                        }
                    }

                    //Handle Facebook Share
                    if (url.contains("https://www.facebook.com/sharer/sharer.php?u=")) {
                        // Without the Facebook app, the sharer URL is not intercepted and ends up
                        // loading in this WebView.
                        if (isAppInstalled(context, "com.facebook.katana")) {
                            try {
                                String title = url.substring(url.indexOf("https://www.facebook.com/sharer/sharer.php?u=") + "https://www.facebook.com/sharer/sharer.php?u=".length());
                                if (!TextUtils.isEmpty(title)) {
                                    Intent fbIntent = new Intent(Intent.ACTION_SEND);
                                    // The u= value is sent as plain text straight to the Facebook
                                    // app's share activity instead of the web sharer.
                                    fbIntent.setComponent(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
                                    fbIntent.setType("text/plain");
                                    fbIntent.putExtra(Intent.EXTRA_SUBJECT, "分享資訊");
                                    fbIntent.putExtra(Intent.EXTRA_TEXT, title);
                                    fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(fbIntent);

                                    AnalyticsTracker.trackEvent("地產新聞","其他點擊","facebook點擊");

                                    return true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Phone and mail links are handed to the system so the dialer or mail app opens.
                    if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                        return true;
                    }

                    // Cookies are pushed before loading and the progress bar is shown again, since
                    // the WebChromeClient hides it once progress reaches 70.
                    if (webView != null) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        WebTracker.getInstance().syncCookiesToWebView(webView, url);
                        webView.loadUrl(url);
                    }
                    return true;
                }
                // Only an empty URL is left for the WebView to handle.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page that JsBridge calls will be checked against.
                pageUrl = url;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // One-shot: clearing here, after the new page enters history, drops the article
                // entries but keeps the list page.
                if (shouldClearHistory) {
                    shouldClearHistory = false;
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Copies cookies set by the page back to WebTracker after each load.
                WebTracker.getInstance().syncCookiesFromWebView(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 70 percent rather than 100, and only shown again by
                // explicit loads.
                if (newProgress >= 70 && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    // An empty title keeps the previous share title; JsBridge may later replace
                    // this one.
                    shareTitle = title;
                }
            }
        });

        //add javascript Interface
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Any object named searchBoxJavaBridge_ is removed before JsBridge is exposed to page
        // scripts as NewsJavaInterface.
        webView.addJavascriptInterface(new JsBridge(), "NewsJavaInterface");
    }

    /**
     * Skips loading when the view is missing or the extras gave no URL, leaving a blank page.
     */
    private void _initData() {
        if (webView == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        WebTracker.getInstance().syncCookiesToWebView(webView, url);
        webView.loadUrl(url);
    }

    /**
     * Page script calls these methods on a WebView background thread; each one returns without
     * effect unless pageUrl is on an estate.example host.
     */
    public class JsBridge {
        @JavascriptInterface
        public void updateContent(String shareTitle, String shareUrl) {
            if (!isEstateHost(pageUrl)) {
                return;
            }
            // The literal strings undefined and null, as sent by page script for missing values,
            // count as empty and keep the old share title.
            if(!TextUtils.isEmpty(shareTitle) && !shareTitle.equals("undefined") && !shareTitle.equals("null")){
                EstateNewsActivity.this.shareTitle = shareTitle;
            }

            if (!TextUtils.isEmpty(shareUrl) && !shareUrl.equals("undefined") && !shareUrl.equals("null")) {
                EstateNewsActivity.this.shareUrl = shareUrl;
                // A usable shareUrl shows the share button and anything else hides it; the change
                // goes through handler because views may only be touched on the UI thread.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }

        @JavascriptInterface
        public void updateRentFilter(String key, String value) {
            if (!isEstateHost(pageUrl)) {
                return;
            }
            if (rentNewsTag != null) {
                // Values are stored as sent, with no filtering of keys.
                rentNewsTag.setString(key, value);
            }
        }

        @JavascriptInterface
        public void updateSaleFilter(String key, String value) {
            if (!isEstateHost(pageUrl)) {
                return;
            }
            if (saleNewsTag != null) {
                saleNewsTag.setString(key, value);
            }
        }
    }

    private static boolean isEstateHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        // Lowercasing with Locale.US keeps the comparison independent of the device language.
        host = host.toLowerCase(Locale.US);
        return host.equals("estate.example") || host.endsWith(".estate.example");
    }

    /**
     * * 為地產新聞H5 網頁 連接 添加該頁面引擎所要求的參數
     */
    private String appendParams(String url) {
        // Each parameter is added only when its name appears nowhere in the URL, so reloading a
        // decorated URL adds nothing twice.
        StringBuffer params_sb = new StringBuffer();
        if (!url.contains("device")) {
            params_sb.append("&device=android");
        }
        if (!url.contains("idcode")) {
            params_sb.append("&idcode=" + DeviceIdUtils.getSoleId(this));
        }

        if (!url.contains("version")) {
            params_sb.append("&version=" + AppInfo.getInstance().getVersion());
        }

        if (!TextUtils.isEmpty(params_sb.toString())) {
            if (url.contains("?")) {
                return url + params_sb.toString();
            } else {
                String tempParams = params_sb.toString();

                try {
                    tempParams = tempParams.substring(tempParams.indexOf("&"), tempParams.length());
                } catch (Exception e) {
                }
                return url + "?" + tempParams;
            }
        }

        // Returned unchanged when all three names already appear.
        return url;
    }



    /**
     * Returns true when WhatsApp is installed; otherwise it shows a dialog offering the store page
     * and returns false at once, without waiting for the user's choice.
     */
    private boolean ensureWhatsAppInstalled() {
        if (!isAppInstalled(this, "com.whatsapp")) {
            new AlertDialog.Builder(this).setMessage("使用地此功能需安裝WhatsApp").setTitle("安裝 WhatsApp").setPositiveButton(
                    "立即安裝", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp"));
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }).setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

            return false;
        }

        return true;
    }

    /**
     * getPackageInfo throws when the package is absent; the exception is caught, packageInfo stays
     * null and the result is false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * WebView history is used first; only at its start does the where_from value decide between
     * returning to a source screen and showing the news list.
     */
    private void _goBackAction() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        // url here is the starting URL field, not the page now shown, so the check is on how the
        // screen was opened.
        if (whereFrom.equals("homeItem") && url.contains("estate.example/detail?id=")) {
            returnToSource();
            finish();

        } else if (whereFrom.equals("app_link") && url.contains("estate.example/detail?id=")) {
            // App-link openings switch to the news list in place instead of leaving, and the
            // screen stays open with a new title.
            url = "https://news.estate.example/lists";
            url = appendParams(url);

            shouldClearHistory = true;
            WebTracker.getInstance().syncCookiesToWebView(webView, url);
            webView.loadUrl(url);
            titleView.setText("地產新聞");

        } else {
            returnToSource();
            finish();
        }
    }

    /**
     * Starts the screen that matches where_from; callers finish this activity right after, and
     * every unlisted value leads to MainActivity.
     */
    private void returnToSource() {
        if (whereFrom.equals("jPush")) {
            Intent intent = new Intent();
            intent.setClass(this, HouseJPushListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "/api/mailPaper/getPushList?registration_id=");
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else if (whereFrom.equals("push_estate_news")) {
            Intent intent = new Intent(this, EstateNewsListActivity.class);
            Bundle bundle = new Bundle();
            // The list is opened as if it came from a jPush notification.
            bundle.putString("where_from", "jPush");
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else if (whereFrom.equals("app_link")) {    //返回到首頁
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed with the activity so its timers and media follow the
        // screen's state.
        if (Build.VERSION.SDK_INT >= 11) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed; _goBackAction runs only on the first key down, so
        // repeats and key up do nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getRepeatCount() == 0) {
                _goBackAction();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is hidden and destroyed after the activity is destroyed, and cannot be used
        // afterwards.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.setDrawingCacheEnabled(true);
            webView.destroyDrawingCache();
            webView.destroy();
        }

        if (handler != null) {
            // Pending share-button messages are dropped and handler is set to null, which JsBridge
            // checks before posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Elapsed time since onCreate is reported as browsing time; a zero or negative value is
        // not sent.
        long useTime = System.currentTimeMillis() - startTime;
        if(useTime > 0){
            AnalyticsTracker.trackTiming("地產新聞", "用戶瀏覽平均時間", useTime);
        }
    }
}
