/*
 * Copies cookies between the app's PrefsCookieStore and the WebView CookieManager in either
 * direction, and can clear both. A single lazily created instance holds the store, which is built
 * from the BaseApplication instance, so getInstance needs the application to exist. Only URLs
 * starting with "http" are synced. Every method swallows exceptions, so a failed sync gives the
 * caller no signal.
 */
package com.lanvavio.android.hk591new.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cookie.PrefsCookieStore;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * @discription：强制同步浏览器与APP Cookie
 */
public class WebTracker {

    private static WebTracker instance;

    private PrefsCookieStore cookieStore;

    public static WebTracker getInstance() {
        if (instance == null) {
            instance = new WebTracker();
        }
        return instance;
    }

    private WebTracker() {

        cookieStore = new PrefsCookieStore(BaseApplication.getInstance());
    }

    /**
     * APP -> Webview
     *
     * @param webView WebView
     * @param urlStr  链接
     */
    public void syncCookiesToWebView(final WebView webView, final String urlStr) {
        try {
            if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith("http")) {
                CookieSyncManager.createInstance(BaseApplication.getInstance());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Session cookies already in the WebView are removed before copying; before
                    // Lollipop, expired cookies are removed as well.
                    cookieManager.removeSessionCookie();
                    cookieManager.removeExpiredCookie();
                } else {
                    if (webView != null) {
                        // Third-party cookies are enabled only when a WebView is passed. With
                        // null, the rest of the sync still runs.
                        cookieManager.setAcceptThirdPartyCookies(webView, true);
                    }
                    cookieManager.removeSessionCookies(null);
                }
                // If the store returns null or an empty list, nothing is copied, but sync or flush
                // still runs.
                List<Cookie> cookies = cookieStore.loadCookies(HttpUrl.parse(urlStr));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (cookies != null && cookies.size() > 0) {
                        for (int i = 0; i < cookies.size(); i++) {
                            Cookie ck = cookies.get(i);
                            // Each cookie is written as name=value;domain=d, for example
                            // sid=abc;domain=example.com. Path, expiry and secure flags are not
                            // passed on, so the WebView keeps these as session cookies.
                            cookieManager.setCookie(urlStr, ck.name() + "=" + ck.value() + ";domain=" + ck.domain());
                        }
                    }
                    CookieSyncManager.getInstance().sync();
                } else {
                    if (cookies != null && cookies.size() > 0) {
                        for (int i = 0; i < cookies.size(); i++) {
                            Cookie ck = cookies.get(i);
                            cookieManager.setCookie(urlStr, ck.name() + "=" + ck.value() + ";domain=" + ck.domain(), null);
                        }
                    }
                    // flush persists the WebView cookie store on Lollipop and later; it takes the
                    // place of the CookieSyncManager.sync used on older versions.
                    cookieManager.flush();
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Webview -> APP
     *
     * @param urlStr 链接
     */
    public void syncCookiesFromWebView(String urlStr) {
        try {
            if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith("http")) {
                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie returns all cookies for the URL as one header string, such as "a=1;
                // b=2", with no domain or expiry attributes.
                String cookieString = cookieManager.getCookie(urlStr);
                if (!TextUtils.isEmpty(cookieString)) {
                    HttpUrl httpUrl = HttpUrl.parse(urlStr);
                    List<Cookie> cookies = new ArrayList<>();
                    for (String pair : cookieString.split(";")) {
                        // Each pair is parsed against the page URL, so "a=1" becomes a host-only
                        // session cookie for that URL's host. Pairs that cannot be parsed are
                        // skipped.
                        Cookie cookie = Cookie.parse(httpUrl, pair.trim());
                        if (cookie != null) {
                            cookies.add(cookie);
                        }
                    }
                    cookieStore.saveCookies(httpUrl, cookies);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 清除APP Cookies
     */
    public void clearCookies() {
        try {
            CookieSyncManager.createInstance(BaseApplication.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
                cookieManager.removeExpiredCookie();
                // Before Lollipop, the older removal methods and CookieSyncManager are used. From
                // Lollipop on, removals are requested with no callback and then flushed.
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            }
            // The app-side store is cleared after the WebView cookies, so both sides end up empty
            // when no exception intervenes.
            cookieStore.clearAll();
        } catch (Exception ex) {
        }
    }

}
