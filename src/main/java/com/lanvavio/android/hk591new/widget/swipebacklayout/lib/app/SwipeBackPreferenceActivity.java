/*
 * Gives a PreferenceActivity the same swipe-back wiring as SwipeBackActivity. The helper is
 * created and set up in onCreate and attached in onPostCreate, and findViewById falls back to the
 * helper's layout when the activity's own lookup returns null.
 */
package com.lanvavio.android.hk591new.widget.swipebacklayout.lib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.setup();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so any content it set is in place; swipeBackHelper
        // is non-null here only because onCreate ran first.
        swipeBackHelper.attach();
    }

    @Override
    public View findViewById(int resId) {
        View v = super.findViewById(resId);
        // The helper null check handles lookups made during super.onCreate, before the helper
        // exists.
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(resId);
        return v;
    }
}
