/*
 * A lazily created singleton that reads two build flags as string resources through the
 * application on every call, so they follow the resources currently in use.
 */
package com.lanvavio.android.hk591new.util;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;

/**
 * The build's settings (res/values/strings_home.xml): the pay channel ("1" Google Play, "2" the
 * app's own point purchase, anything else no purchase) and whether the one-click post button
 * replaces the post button ("1").
 */
public class AppConfig {

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
    }

    public String getPayChannel() {
        // Returned as raw text, with no check that it is one of the listed values.
        return BaseApplication.getInstance().getString(R.string.config_pay_channel);
    }

    public String getQuickPostFlag() {
        return BaseApplication.getInstance().getString(R.string.config_quick_post_flag);
    }
}
