/*
 * Persists OkHttp cookies in one private preferences file, with one entry per domain, path and
 * name. saveCookies and loadCookies back the two CookieJar hooks and can also be called directly.
 * All public methods are synchronized on the instance. A stored value is the cookie in Set-Cookie
 * header form from Cookie.toString; it is read back with Cookie.parse against a URL built from the
 * key's domain.
 */
package com.lanvavio.android.hk591new.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The app's cookies, kept in preferences so that they outlive the process: the HTTP client
 * stores the cookies servers set here and sends them back, and WebTracker copies them to and
 * from the WebViews. A cookie is kept under its domain, path and name; a newer one with the
 * same key replaces it, and an expired one is dropped when read. Every instance reads the same
 * preferences, so what one stores the others see.
 */
public class PrefsCookieStore implements CookieJar {

    private static final String PREFS = "app_cookies";

    private final SharedPreferences prefs;

    public PrefsCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        saveCookies(url, list);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return loadCookies(url);
    }

    public synchronized void saveCookies(HttpUrl url, List<Cookie> list) {
        if (list == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            if (cookie == null) {
                continue;
            }
            String key = keyOf(cookie);
            // A response cookie that has already expired deletes the stored one, which is how a
            // server removes a cookie. OkHttp gives a cookie without an expiry a far-future
            // expiresAt, so such a cookie is kept until it is replaced or cleared.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                editor.putString(key, cookie.toString());
            }
        }
        // apply writes to disk later, but the in-memory preferences change at once, so the next
        // load already sees these cookies.
        editor.apply();
    }

    /** The unexpired cookies that url may receive. */
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        if (url == null) {
            return out;
        }
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = null;
        // Each load scans every stored cookie. Expired or unreadable entries are removed during
        // the scan through one editor, made only when the first such entry is found.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), entry.getValue());
            if (cookie == null || cookie.expiresAt() < now) {
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                out.add(cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return out;
    }

    public synchronized void clearAll() {
        prefs.edit().clear().apply();
    }

    private static String keyOf(Cookie cookie) {
        // E.g. domain d, path / and name n give the key d|/|n.
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    /** The key starts with the cookie's domain: a host-only cookie's text names none. */
    private static Cookie decode(String key, Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        // A key with no '|' gives an empty host, so the URL does not parse and the entry counts as
        // unreadable, as does a non-String value.
        HttpUrl url = HttpUrl.parse("https://" + key.substring(0, Math.max(key.indexOf('|'), 0)) + "/");
        return url == null ? null : Cookie.parse(url, (String) value);
    }
}
