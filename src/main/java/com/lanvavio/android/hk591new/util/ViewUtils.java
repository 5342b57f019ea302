/*
 * Static view helpers; setStatusBarPadding records in a tag on the view itself that its padding
 * was raised, so the status bar height is added once however often a screen calls it.
 */
package com.lanvavio.android.hk591new.util;

import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.utils.ScreenUtils;

/**
 * View lookups and the top padding that keeps a screen's head bar below a see-through status bar.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked: asking for the wrong T fails with ClassCastException where the
        // result is assigned, not here.
        return (T) parent.findViewById(id);
    }

    /** Pads the view's top by the status bar height, once (the view is tagged after). */
    public static void setStatusBarPadding(View view) {
        if (view == null || Boolean.TRUE.equals(view.getTag(R.id.status_bar_padded))) {
            return;
        }
        view.setTag(R.id.status_bar_padded, Boolean.TRUE);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ScreenUtils.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void updateHeadLayout(View headLayout) {
        setStatusBarPadding(headLayout);
    }
}
