/*
 * Shows the page named by the "url" extra in a WebView and lets that page hand some links off to
 * other apps. onCreate sets up an edge-to-edge window, reads the URL, configures the WebView and
 * then loads it. Every navigation the page starts goes through handleUrl, which turns WhatsApp
 * links, Facebook sharer links, tel: and mailto: into intents and reloads anything else in the
 * same WebView. When the page shows a fullscreen video, the chrome client swaps the WebView for
 * that view and forces landscape. The back key and the back button then leave fullscreen before
 * they finish the activity.
 */
package com.lanvavio.android.hk591new.ui.newhouse.video;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ThreadUtils;

public class NewHouseVideoActivity extends BaseAppCompatActivity {

    /**
     * Set once by readUrlFromIntent before the first load.
     */
    private String videoUrl;
    private WebView webView;
    private FrameLayout customViewContainer;
    /**
     * Stored by onShowCustomView, and used by exitFullscreenOrFinish and onHideCustomView to end
     * the fullscreen view.
     */
    private WebChromeClient.CustomViewCallback customViewCallback = null;

    /**
     * Dialogs must be shown on the UI thread, so calls from any other thread are posted with
     * runOnUiThread.
     */
    private void handleAppLaunch(final String appName, final String message) {
        if (ThreadUtils.isMainThread()) {
            launchAppOrShowDialog(appName, message);
        } else {
            NewHouseVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launchAppOrShowDialog(appName, message);
                }
            });
        }
    }

    /**
     * The two known app names open an install prompt. Any other non-empty name shows the message
     * in a dialog whose OK button only closes it.
     */
    private void launchAppOrShowDialog(String appName, String message) {
        if (!TextUtils.isEmpty(appName)) {
            if (appName.equals("WhatsApp")) {
                NavigationHelper.promptWhatsAppInstall(this, "");
            } else if (appName.equals("FaceBook")) {
                NavigationHelper.promptFacebookInstall(this);
            } else {
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.negative_button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }
    }

    /**
     * Orientation stands in for fullscreen state here, because onShowCustomView forces landscape.
     * Portrait means no custom view is showing, so the activity finishes. Any other orientation
     * ends the custom view and returns to portrait.
     */
    private void exitFullscreenOrFinish() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            if (this.customViewCallback != null) {
                this.customViewCallback.onCustomViewHidden();
            }
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void readUrlFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.videoUrl = JsonUtils.getBundleString(bundle, "url");
    }

    private void initWebView() {
        this.customViewContainer = findViewById(R.id.customViewContainer);
        this.webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDefaultTextEncodingName("UTF-8");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The cache mode is chosen once at setup. When offline, cached pages are served first,
        // even if they are stale.
        if (NetworkUtils.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Each interface is removed by name. Any exception is ignored, so a failed removal does
        // not stop the rest of the setup.
        try {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }
        findViewById(R.id.leftIvBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullscreenOrFinish();
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Appending "" turns a null url into the string "null", so handleUrl never gets
                // null.
                url = url + "";
                return NewHouseVideoActivity.this.handleUrl(url);
            }

            // Both overloads route to handleUrl, so behaviour does not depend on which one the
            // platform calls. Web navigations inside embedded frames stay in their own frame.
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString() + "";
                // Returning false lets the WebView load the subframe itself. Subframe links with
                // other schemes, such as tel: or mailto:, still go through handleUrl.
                if (!request.isForMainFrame() && URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                return NewHouseVideoActivity.this.handleUrl(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                // Portrait is restored first, then the video view is told it is hidden, and then
                // the WebView is swapped back in.
                NewHouseVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                webView.setVisibility(View.VISIBLE);
                customViewContainer.removeAllViews();
                customViewContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The WebView is hidden, and the video view is placed in the container so it fills
                // the screen in landscape.
                NewHouseVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                webView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewCallback = callback;
                super.onShowCustomView(view, callback);
            }
        });
    }

    private boolean handleUrl(String url) {
        // contains, not startsWith, so a matching fragment anywhere in the URL, even inside a
        // query parameter, takes this branch.
        if (url.contains("whatsapp://send?")) {
            try {
                if (NavigationHelper.isAppInstalled(this.context, "com.whatsapp")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                } else {
                    handleAppLaunch("WhatsApp", "");
                    return true;
                }
            } catch (Exception e) {
                handleAppLaunch("", "啟動WhatsApp失敗，請檢查您的手機是否開啟了該應用程式");
                return true;
            }
        } else if (url.contains("https://www.facebook.com/sharer/sharer.php?u=")) {
            try {
                if (NavigationHelper.isAppInstalled(this.context, "com.facebook.katana")) {
                    // 45 is the length of the sharer prefix; the rest is the shared link
                    String shareUrl = url.substring(url.indexOf("https://www.facebook.com/sharer/sharer.php?u=") + 45);
                    // If nothing follows the prefix, this branch returns nothing. Control then
                    // leaves the try block and the sharer URL itself is loaded in the WebView.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName("com.facebook.katana",
                                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "分享資訊");
                        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                } else {
                    handleAppLaunch("FaceBook", "");
                    return true;
                }
            } catch (Exception e) {
                handleAppLaunch("", "啟動Facebook失敗，請檢查您的手機是否開啟了該應用程式");
                return true;
            }
        } else if (url.startsWith("tel:")) {
            try {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in, so no
                // call is placed without the user.
                Intent dialIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(dialIntent);
                return true;
            } catch (Exception e) {
                handleAppLaunch("", "撥打電話失敗，請稍後再試");
                return true;
            }
        } else if (url.startsWith("mailto:")) {
            try {
                // SENDTO with the mailto: URI lets an email app open a new message.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                handleAppLaunch("", "發送短信失敗，請稍後再試");
                return true;
            }
        }
        loadUrl(url);
        return true;
    }

    private void loadUrl(String url) {
        try {
            this.webView.loadUrl(url);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitFullscreenOrFinish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and above, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_newhouse_video);
        View insetView = findViewById(R.id.inset_view);
        // inset_view is sized to the status bar height so that content starts below the bar. On
        // older versions the layout does not extend under the bar, so the view is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            insetView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, insetView);
        } else {
            insetView.setVisibility(View.GONE);
        }
        // The URL must be read and the WebView configured before loadUrl. Otherwise the first load
        // would run without these settings or clients.
        readUrlFromIntent();
        initWebView();
        loadUrl(this.videoUrl);
    }
}
