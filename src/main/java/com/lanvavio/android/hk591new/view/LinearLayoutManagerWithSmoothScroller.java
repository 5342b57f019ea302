/*
 * Replaces the default smooth scroll of a linear RecyclerView layout with one that ends with the
 * target item aligned to the start edge. smoothScrollToPosition builds the inner scroller, which
 * asks the enclosing manager for the scroll direction and reports a start snap preference.
 */
package com.lanvavio.android.hk591new.view;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
        int position) {
        // The scroller takes its context from the RecyclerView because this manager is constructed
        // without one.
        RecyclerView.SmoothScroller scroller = new PositionSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    protected LinearLayoutManagerWithSmoothScroller() {
        super(null);
    }


    private class PositionSmoothScroller extends LinearSmoothScroller {

        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the manager gives the direction toward the target from the current
            // layout.
            return LinearLayoutManagerWithSmoothScroller.this
                .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START makes the scroll finish with the target's top flush with the list's
            // top instead of the nearest edge.
            return SNAP_TO_START;
        }
    }
}
