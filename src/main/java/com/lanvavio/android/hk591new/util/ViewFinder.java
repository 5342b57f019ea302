/*
 * Caches findViewById results for a view in a SparseArray stored in that view's tag. The tag must
 * hold nothing else, or the cast throws ClassCastException.
 */
package com.lanvavio.android.hk591new.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static <T extends View> T findView(View view, int ViewID) {
        SparseArray<View> viewArray = (SparseArray<View>) view.getTag();
        if (viewArray == null) {
            viewArray = new SparseArray<>();
            view.setTag(viewArray);
        }
        View childView = viewArray.get(ViewID);
        if (childView == null) {
            // An id that is not found caches null, so every later call searches again.
            childView = view.findViewById(ViewID);
            viewArray.put(ViewID, childView);
        }
        return (T) childView;
    }
}
