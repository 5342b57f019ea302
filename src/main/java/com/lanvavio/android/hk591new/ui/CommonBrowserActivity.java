/*
 * Hides the inherited toolbar, shows or drops the head according to an extra, and when the head is
 * dropped lays the page out under a transparent status bar, optionally with a spacer view on top.
 * When the extras name a JavaScript interface, a PageBridge is added under that name. Through it
 * the page can send analytics events in one fixed category and close the screen.
 */
package com.lanvavio.android.hk591new.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.WindowUtils;

/**
 * A web page that can take the whole screen, for embedded pages such as the bay area list: the
 * browser of BrowserActivity without the navigation bar, and with the extras
 * "is_show_head" (false hides the head and lets the page take the whole screen; shown when
 * absent), "is_app_adapter_liu_hai_screen" (true: a page without the head is still kept below
 * the status bar), "java_script_interface_name" (the name
 * under which the page reaches the app) and "ga_first_level_name" (the analytics category of
 * the events that the page reports through it).
 */
public class CommonBrowserActivity extends BrowserActivity {

    @Override
    protected void setUpWebView(Bundle extras) {
        // The parent's set-up runs first. extras must not be null, since every read below calls it
        // directly.
        super.setUpWebView(extras);
        findViewById(R.id.browser_toolbar).setVisibility(View.GONE);
        boolean showHead = extras.getBoolean("is_show_head", true);
        findViewById(R.id.browser_head).setVisibility(showHead ? View.VISIBLE : View.GONE);
        if (!showHead) {
            // Without the head the page reaches up under a transparent status bar, unless the
            // app is to keep it below.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // The spacer view is shown and sized by WindowUtils.applyStatusBarHeight, so the page
            // starts below it while the bar itself stays transparent.
            if (extras.getBoolean("is_app_adapter_liu_hai_screen", false)) {
                View statusBar = findViewById(R.id.browser_status_bar);
                statusBar.setVisibility(View.VISIBLE);
                WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
            }
        }
        String interfaceName = extras.getString("java_script_interface_name");
        // A null or empty name adds no bridge, so the page then has no way to report events or
        // close the screen.
        if (!TextUtils.isEmpty(interfaceName)) {
            webView.addJavascriptInterface(new PageBridge(extras.getString("ga_first_level_name")), interfaceName);
        }
    }

    /**
     * What the page may call: report an event, and close the screen (a page shown without the
     * head has no back button of the app's).
     */
    private class PageBridge {
        private final String category;

        PageBridge(String category) {
            // A missing category becomes an empty string, so events are still sent, with an empty
            // category.
            this.category = category == null ? "" : category;
        }

        @JavascriptInterface
        public void trackEvent(String action, String label) {
            AnalyticsTracker.trackEvent(category, action, label);
        }

        @JavascriptInterface
        public void close() {
            // WebView calls bridge methods on a background thread, not the main one, so finish is
            // posted to the UI thread; trackEvent makes its call on that background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
