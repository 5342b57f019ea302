/*
 * Hosts an activity's content view and moves it with a ViewDragHelper that only captures drags
 * starting at the left edge. Touch events go from onInterceptTouchEvent and onTouchEvent into the
 * helper, which calls back into DragCallback, and computeScroll keeps the release animation
 * running frame by frame. The callback turns the content's left offset into scrollPercent. That
 * value is shared with onViewReleased to choose between sliding out and sliding back. Every
 * registered listener hears the drag state, edge grabs and the first crossing of the threshold.
 * attachToActivity must run before any drag can capture, since content stays null until then.
 */
package com.lanvavio.android.hk591new.widget.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user close a screen by dragging it off from the left edge. attachToActivity puts the
 * window's content inside this layout; a drag that starts at the left edge moves the content,
 * and once released past SCROLL_THRESHOLD of the width (or flung right) it slides out and the
 * activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Told of the drag: its state and how far the content is out, the edge grab, the threshold. */
    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /**
     * Fraction of the width past which a release with no horizontal speed slides the content out;
     * onScrollOverThreshold also fires at this point.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View content;
    private float scrollPercent;
    /**
     * Stays true until the drag crosses the threshold and is set again when it drops back below,
     * so onScrollOverThreshold fires once per crossing rather than on every move.
     */
    private boolean belowThreshold = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only left-edge touches are tracked, and that is the edge tryCaptureView checks.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Moves the activity's content into this layout, which takes its place in the window. The
     * content gets the theme's window background, since the window itself shows through.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's windowBackground as a resource id; 0 means there is none, and the
        // content's own background is then left as it is.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // A view can have only one parent, so the child must leave the decor before it is added
        // here; this layout then takes its place as the decor's child.
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An ArrayIndexOutOfBoundsException from the helper is treated as no interception, so the
        // event goes on to the children.
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // While the settle animation after a release runs, each frame asks for another until the
        // content reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Listeners hear of an edge grab even when the touched child is not the content;
            // capture needs both the edge touch and the content.
            boolean edge = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (edge) {
                belowThreshold = true;
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
                }
            }
            return edge && child == content;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat horizontal moves as drags it may intercept
            // from the children.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between 0 and its own width, so it can only move right; e.g. with
            // width 1080, left -20 gives 0 and left 1200 gives 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // A zero width yields 0 instead of dividing by zero; e.g. left 324 on width 1080 gives
            // 0.3.
            scrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            if (scrollPercent < SCROLL_THRESHOLD) {
                belowThreshold = true;
            } else if (belowThreshold && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                belowThreshold = false;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(dragHelper.getViewDragState(), scrollPercent);
            }
            // Reaching the full width, which the clamp allows as the maximum, finishes the
            // activity once; isFinishing stops repeat calls, and the zero transition turns off the
            // exit animation.
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Any rightward fling slides out and any leftward fling slides back; with no speed the
            // position decides, e.g. 0.35 slides out while exactly 0.3 slides back.
            boolean out = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD);
            dragHelper.settleCapturedViewAt(out ? releasedChild.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Each state change, including going idle after settling, is reported with the last
            // scrollPercent.
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
