/*
 * onCreate reads the extras into fields, wires the four toolbar buttons to onClick, and calls the
 * overridable setUpWebView with the same Bundle. Only after that does it copy the app's cookies
 * for the URL into the WebView and load it. The WebViewClient keeps web schemes inside the view,
 * hands every other scheme to an ACTION_VIEW intent, and copies cookies back through WebTracker
 * after each finished page. The WebChromeClient drives the progress bar and fills in the title.
 * The hardware back key and the back button both use goBack(), which walks the WebView history
 * before leaving.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.WebTracker;

/**
 * A web page in the app: loads the "url" extra under the "title" extra (the page's own title
 * when that is empty). Links of the web stay in the page; other schemes (tel:, mailto:, app
 * links) go to the app that handles them. The app's cookies are handed to the page and the
 * page's cookies back to the app. Extras: "isHideToolBar" "1" hides the back/forward/refresh
 * bar, "isConfirmBack" "1" asks before the page is left.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

    protected WebView webView;
    protected TextView titleView;
    protected ProgressBar progressBar;
    /**
     * Both start empty and are never null after onCreate, because nonNull turns a missing extra
     * into an empty string.
     */
    protected String url = "";
    protected String title = "";
    /**
     * True only when the "isConfirmBack" extra is exactly "1".
     */
    private boolean confirmBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // A missing Bundle becomes an empty one, so each later getString simply returns null.
            extras = new Bundle();
        }
        url = nonNull(extras.getString("url"));
        title = nonNull(extras.getString("title"));
        confirmBack = "1".equals(extras.getString("isConfirmBack"));

        titleView = (TextView) findViewById(R.id.browser_title);
        titleView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_web);
        findViewById(R.id.browser_back).setOnClickListener(this);
        findViewById(R.id.browser_prev).setOnClickListener(this);
        findViewById(R.id.browser_next).setOnClickListener(this);
        findViewById(R.id.browser_refresh).setOnClickListener(this);
        findViewById(R.id.browser_toolbar).setVisibility(
                "1".equals(extras.getString("isHideToolBar")) ? View.GONE : View.VISIBLE);

        // setUpWebView runs before the cookie sync and loadUrl, so a subclass's settings and
        // clients are in place for the first page.
        setUpWebView(extras);
        // With an empty URL nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            // Cookies go in before loadUrl so the first request already carries them.
            WebTracker.getInstance().syncCookiesToWebView(webView, url);
            webView.loadUrl(url);
        }
    }

    /**
     * Settings and clients of the page; subclasses add theirs from the same extras.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setUpWebView(Bundle extras) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load http, https and file links, and a null
                // link, by itself.
                if (link == null || link.startsWith("http:") || link.startsWith("https:") || link.startsWith("file:")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // No app takes the link: the page stays as it is.
                }
                // Any other scheme is always consumed, whether or not an app opened it, so the
                // WebView never tries to load something like a tel: link as a page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                // Runs after every page that finishes loading, not just the first, passing that
                // page's URL to WebTracker.
                WebTracker.getInstance().syncCookiesFromWebView(link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100. The bar hides at 100 and shows again when the next
                // page reports a lower value.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title from the extras always wins. The page title fills only an empty one, and
                // is applied again each time a new page reports its title.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    titleView.setText(pageTitle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.browser_back) {
            goBack();
        } else if (id == R.id.browser_prev) {
            // Prev and next move through history only when they can, so a tap at either end does
            // nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.browser_next) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.browser_refresh) {
            webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Consuming the back key keeps the default finish from running, so goBack alone
            // decides what happens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back goes to the page before, else leaves the screen (after asking, when the caller wanted
     * that).
     */
    protected void goBack() {
        // After following two links, back steps twice through history, and only the third press
        // leaves the screen or asks first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (confirmBack) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.browser_confirm_leave)
                    .setPositiveButton(R.string.browser_confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button finishes the screen; the negative button
                            // just closes the dialog.
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.browser_confirm_cancel, null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading stops and the WebView is destroyed before super.onDestroy, while the
            // activity still exists.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
