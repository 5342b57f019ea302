/*
 * Shows a full-screen web page with a title bar, back and share buttons, and decides where each
 * link goes: to another app or back into the same view. onCreate sets up a transparent status bar,
 * then readIntentExtras fills the url, title and share fields from the launching Intent.
 * setupWebView then wires the views and clients using those fields, and only after that is the
 * start url loaded, so this order must be kept. Every intercepted navigation passes through
 * handleUrl, which starts WhatsApp, Facebook, dialer or mail intents or calls loadUrl, and sends
 * failures to postAction, which runs handleAction on the UI thread.
 */
package com.lanvavio.android.hk591new.ui.newhouse.vr;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.BundleUtil;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ThreadUtils;

public class NewHouseVrActivity extends BaseAppCompatActivity {

    private TextView titleView;
    private WebView webView;
    /**
     * url and title start as empty strings until readIntentExtras overwrites them; a non-empty
     * title always wins over the page's own title in onReceivedTitle.
     */
    private String url = "";
    private String title = "";
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    /**
     * These three are handed to shareHelper only inside the share button's click handler, so their
     * values at click time are what gets shared.
     */
    private String shareContent;
    private ShareHelper shareHelper;

    /**
     * Runs handleAction directly when already on the main thread, otherwise posts it with
     * runOnUiThread, because building an AlertDialog or an install prompt needs the UI thread.
     */
    private void postAction(String action, String content) {
        if (ThreadUtils.isMainThread()) {
            handleAction(action, content);
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleAction(action, content);
                }
            });
        }
    }

    /**
     * The action is matched exactly and case-sensitively: "WhatsApp" and "FaceBook" show install
     * prompts, and any other non-empty action shows content in a dialog whose confirm button only
     * dismisses it; an empty or null action returns before anything is built.
     */
    private void handleAction(String action, String content) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("WhatsApp")) {
            NavigationHelper.promptWhatsAppInstall(this, "");
        } else if (action.equals("FaceBook")) {
            NavigationHelper.promptFacebookInstall(this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(content).setPositiveButton(R.string.lang_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.show();
        }
    }


    /**
     * Each field is read from the launching Intent's extras under a fixed key; this must run
     * before setupWebView, which reads title, and it creates shareHelper, which the share button
     * needs.
     */
    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        url = BundleUtil.getString(bundle, "url");
        title = BundleUtil.getString(bundle, "title");
        shareContent = BundleUtil.getString(bundle, "share_content");
        whatsAppUrl = BundleUtil.getString(bundle, "whats_app_url");
        BundleUtil.getString(bundle, "agency_mobile");
        whatsAppMobile = BundleUtil.getString(bundle, "whats_app_mobile");

        this.shareHelper = new ShareHelper(this);
    }

    /**
     * Finds the title, back and share views, configures the WebView, and installs the clients that
     * route navigation to handleUrl and set the title text.
     */
    private void setupWebView() {
        titleView = (TextView) this.findViewById(R.id.webTitle);
        titleView.setText(title);

        webView = (WebView) this.findViewById(R.id.webView);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode loads the page zoomed out to fit the screen
        // width.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setAllowFileAccess(true);
        setting.setAllowContentAccess(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setBlockNetworkImage(false);
        // Text zoom is fixed at 100 so the system font scale does not resize page text; pinch zoom
        // stays available, but no on-screen zoom buttons are drawn.
        setting.setTextZoom(100);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setDisplayZoomControls(false);
        setting.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setting.setAllowFileAccessFromFileURLs(true);
            setting.setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setting.setDomStorageEnabled(true);
        setting.setAppCacheEnabled(true);
        // The cache mode is chosen only once, here, so a change in connectivity after setup does
        // not switch modes.
        if (NetworkUtils.isNetworkConnected()) {
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);//自动判断是否读取网络
        } else {
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//有缓存优先读缓存，没有缓存读网络
        }

        // Any exception while removing these interfaces is swallowed so that the rest of the setup
        // still runs.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }

        this.findViewById(R.id.webBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.findViewById(R.id.webShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.setWhatsAppUrl(whatsAppUrl);
                shareHelper.setWhatsAppMobile(whatsAppMobile);
                shareHelper.setShareContent(shareContent);
                shareHelper.show();
            }
        });

        // Both overloads feed handleUrl, which returns true on every path, so the WebView never
        // loads an intercepted link by itself; handleUrl does the load through loadUrl.
        // Concatenating with "" turns a null URL into the text "null", so handleUrl never receives
        // a null reference.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl("" + url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String urlString = "" + url.toString();
                // Web navigations inside embedded frames stay in their own frame.
                if (!request.isForMainFrame() && URLUtil.isNetworkUrl(urlString)) {
                    // Returning false lets the WebView load http or https subframes itself; frames
                    // asking for any other scheme still go through handleUrl.
                    return false;
                }
                return handleUrl(urlString);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else if (!TextUtils.isEmpty(webTitle)) {
                    titleView.setText(webTitle);
                } else {
                    titleView.setText("");
                }
            }
        });
    }

    /**
     * Patterns are tested in order. The WhatsApp and Facebook checks use contains, so a match
     * anywhere in the URL, such as inside a query string, takes that branch, while tel: and
     * mailto: must be prefixes.
     */
    private boolean handleUrl(String url) {
        if (url.contains("whatsapp://send?")) {
            try {
                // With the package installed, the whatsapp URI is opened as ACTION_VIEW; without
                // it, the install prompt is shown instead.
                if (NavigationHelper.isAppInstalled(mContext, "com.whatsapp")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    postAction("WhatsApp", "");
                }
            } catch (Exception e) {
                postAction("", "啟動WhatsApp失敗，請檢查您的手機是否開啟了該應用程式");
            }
            return true;
        } else if (url.contains("https://www.facebook.com/sharer/sharer.php?u=")) {
            try {
                boolean enable = NavigationHelper.isAppInstalled(mContext, "com.facebook.katana");
                if (!enable) {
                    postAction("FaceBook", "");
                } else {
                    String blogUrl = url.substring(url.indexOf("https://www.facebook.com/sharer/sharer.php?u=") + "https://www.facebook.com/sharer/sharer.php?u=".length());
                    if (!TextUtils.isEmpty(blogUrl)) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The explicit component targets a single activity in the Facebook app; if
                        // that activity does not exist, startActivity throws and the catch below
                        // handles it.
                        intent.setComponent(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "分享資訊");
                        intent.putExtra(Intent.EXTRA_TEXT, blogUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // nothing to share: open the sharer link in the web view
                        loadUrl(url);
                    }
                }
            } catch (Exception e) {
                postAction("", "啟動Facebook失敗，請檢查您的手機是否開啟了該應用程式");
            }

            return true;
        } else if (url.startsWith("tel:")) {
            try {
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
                // placing the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                postAction("", "撥打電話失敗，請稍後再試");
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            try {
                // ACTION_SENDTO with a mailto: URI opens a mail app addressed from the URI.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } catch (Exception e) {
                postAction("", "發送短信失敗，請稍後再試");
            }
            return true;
        }
        // Everything else, including plain http and https links, is loaded back into this same
        // WebView.
        loadUrl(url);
        return true;
    }

    /**
     * Exceptions from loadUrl are swallowed, so a failed load leaves the current page on screen.
     */
    private void loadUrl(String strUrl) {
        try {
            this.webView.loadUrl(strUrl);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView, so it has to stay ahead of
        // that call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // From API 21 the layout extends under a transparent status bar; the statusBar view below
        // is then sized to the status bar height so content starts beneath it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_web);

        View statusBar = this.findViewById(R.id.statusBar);
        if (Build.VERSION.SDK_INT >= 21) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            // Below API 21 the window is not drawn under the status bar, so the spacer view is
            // removed from the layout.
            statusBar.setVisibility(View.GONE);
        }
        readIntentExtras();
        setupWebView();

        // The start page is loaded only after the clients are installed, so links on it already go
        // through handleUrl.
        loadUrl(this.url);
    }
}
