/*
 * Adds swipe-back behavior to an AppCompat activity by handing the work to a
 * SwipeBackActivityHelper. The helper is created and set up in onCreate and attached in
 * onPostCreate, and findViewById falls back to it when the normal lookup finds nothing.
 */
package com.lanvavio.android.hk591new.widget.swipebacklayout.lib.app;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

public class SwipeBackActivity extends AppCompatActivity {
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
        // Runs after the subclass's onCreate has set its content. It relies on setup having
        // already run in onCreate, because attach uses the layout that setup inflated.
        swipeBackHelper.attach();
    }

    @Override
    public View findViewById(int resId) {
        View v = super.findViewById(resId);
        // The helper null check covers lookups made before onCreate has created the helper; in
        // that case the result of the normal lookup is returned.
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(resId);
        return v;
    }
}
