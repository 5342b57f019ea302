/*
 * A lazily created singleton that reads the hint array from the app's resources on every getTexts
 * call and caches nothing.
 */
package com.lanvavio.android.hk591new.util.store;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hints that turn in the sale list's search box while no keyword is searched
 * (res/values/arrays_search.xml, sale_search_banner_texts).
 */
public class BannerTextProvider {

    private static BannerTextProvider instance;

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized BannerTextProvider getInstance() {
        if (instance == null) {
            instance = new BannerTextProvider();
        }
        return instance;
    }

    /** A new list each time, so the banner may keep and change it. */
    public List<String> getTexts() {
        // Arrays.asList gives a fixed-size view of the array, and copying it into an ArrayList
        // lets callers add and remove.
        return new ArrayList<>(Arrays.asList(BaseApplication.getInstance().getResources()
                .getStringArray(R.array.sale_search_banner_texts)));
    }
}
