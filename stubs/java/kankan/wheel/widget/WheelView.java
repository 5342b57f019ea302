/*
 * Stand-in for the kankan wheel picker (kankan.wheel.widget.WheelView, not served): a vertical
 * list of visibleItems rows from the adapter, centred on the current item. Dragging moves the
 * current item one row per row height, a tap on another row selects it; the change and scroll
 * listeners hear of both. A foreground drawable marks the centre row, shadows fade the others.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Rows are laid out afresh only when the current item changes, so the wheel jumps a whole row at a
 * time and never follows the finger between steps, unlike the library's wheel, which scrolls its
 * items by the pixel.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private Drawable centerDrawable;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final int touchSlop;
    private float lastY;
    private float dragged;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuildRows();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuildRows();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index and tells the change listeners; an index outside the adapter is ignored. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildRows();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** The drawable laid over the centre row. */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource, getContext().getTheme());
        invalidate();
    }

    /** The shadow over the outer rows fades through these colours towards the centre. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    private void rebuildRows() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            // Every rebuild asks the adapter for each row anew with a null convertView, so no row
            // view is reused, unlike the library, which recycles the row views it scrolls away.
            View row = i >= 0 && i < count ? viewAdapter.getItem(i, null, this) : null;
            if (row == null) {
                row = new View(getContext());
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private int rowHeight() {
        return Math.max(1, getHeight() / visibleItems);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                if (!scrolling && Math.abs(dragged) > touchSlop) {
                    startScrolling();
                }
                if (scrolling) {
                    int rows = (int) (dragged / rowHeight());
                    if (rows != 0) {
                        dragged -= rows * rowHeight();
                        int target = Math.max(0, Math.min(currentItem - rows, viewAdapter == null ? 0 : viewAdapter.getItemsCount() - 1));
                        setCurrentItem(target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!scrolling) {
                    int target = currentItem - visibleItems / 2 + (int) (event.getY() / rowHeight());
                    int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
                    if (target != currentItem && target >= 0 && target < count) {
                        startScrolling();
                        setCurrentItem(target);
                    }
                    performClick();
                }
                // The scroll ends as soon as the finger lifts, with no fling. The library's wheel
                // flings on, eases onto a row, and only then tells the scroll listeners that
                // scrolling has finished.
                finishScrolling();
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishScrolling();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startScrolling() {
        scrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        if (!scrolling) {
            return;
        }
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int rowHeight = rowHeight();
        int centerTop = (visibleItems / 2) * rowHeight;
        if (topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), centerTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, centerTop + rowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + rowHeight);
            centerDrawable.draw(canvas);
        }
    }
}
