/*
 * Records each opened listing as a true flag under its house code in a private preferences file,
 * so the read state lasts across starts.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The listings the user has opened, kept by house code across starts, so the lists can grey the
 * titles of those already read.
 */
public class ArticleReadHelper {

    private static final String PREFS = "article_read";

    private final SharedPreferences prefs;

    public ArticleReadHelper(Context context) {
        // Uses the application context, so the helper does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isArticleRead(ArticleReadHelper helper, String houseCode) {
        // A null helper or an empty code reads as not read.
        return helper != null && !TextUtils.isEmpty(houseCode) && helper.prefs.getBoolean(houseCode, false);
    }

    public static void markArticleRead(ArticleReadHelper helper, String houseCode) {
        if (helper != null && !TextUtils.isEmpty(houseCode)) {
            // apply writes in the background; flags are only ever added, never removed.
            helper.prefs.edit().putBoolean(houseCode, true).apply();
        }
    }
}
