package com.lanvavio.android.hk591new.util;

import android.webkit.CookieManager;

/**
 * The signed-in session that web pages hold as cookies.
 */
public class LoginSession {

    private static LoginSession instance;

    public static synchronized LoginSession getInstance() {
        if (instance == null) {
            instance = new LoginSession();
        }
        return instance;
    }

    private LoginSession() {
    }

    /** Drops the web pages' cookies, so no page stays signed in after logout. */
    public void clear() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }
}
