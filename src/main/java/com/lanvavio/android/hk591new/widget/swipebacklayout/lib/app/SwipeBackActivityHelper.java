/*
 * Builds the swipe-back layout for an activity and hooks it into that activity, shared by both
 * activity base classes. setup must run before attach, because attach uses the layout that setup
 * inflates and the field stays null until then. findViewById searches that layout and returns null
 * before setup has run.
 */
package com.lanvavio.android.hk591new.widget.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.widget.swipebacklayout.lib.SwipeBackLayout;
import com.lanvavio.android.hk591new.widget.swipebacklayout.lib.SwipeBackUtils;

public class SwipeBackActivityHelper {

    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        // With the window background transparent and the decor view's drawable cleared, nothing is
        // painted behind the content, so whatever lies under this window shows wherever the
        // content does not draw.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        // The cast requires the root element of swipeback_layout to be a SwipeBackLayout; any
        // other root throws ClassCastException. With a null parent, the root's XML layout
        // parameters are not applied at inflation.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                // Each time the layout reports an edge touch, the activity is passed to
                // SwipeBackUtils.convertActivityToTranslucent. This happens before any drag
                // proceeds.
                SwipeBackUtils.convertActivityToTranslucent(activity);
            }

            @Override
            public void onScrollOverThreshold() {
            }
        });
    }

    public void attach() {
        // Throws NullPointerException if setup has not run first.
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        // Guards against calls made before setup; this lets the activities' findViewById fallback
        // return null rather than throw.
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }
}
