/*
 * A GridView whose items can be reordered by long-press and drag. A touch-down records the touched
 * cell and snapshots it to a bitmap, and the long-click listener then hides that cell and floats
 * the bitmap in a separate window. Moves reposition that window, ask the DragAdapter to reorder
 * when the finger is over another cell, and auto-scroll near the top and bottom edges. Shifted
 * cells are animated once the new layout is about to draw. Release restores the cell and removes
 * the floating image. Column count and spacings are mirrored in fields because the slide
 * animations and column calculation need them.
 */
package com.lanvavio.android.hk591new.view.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {
    /**
     * True from the long click until the finger lifts; onTouchEvent consumes events only while
     * this is set and the floating image exists.
     */
    private boolean isDragging = false;
    private ImageView dragImageView;
    private View dragView = null;
    /**
     * dragPosition is the adapter position of the dragged item; it follows the item through
     * reorders and is advanced at pre-draw after each one.
     */
    private int statusBarHeight, dragPosition;
    private DragAdapter dragAdapter;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * touchOffset is the grid's on-screen origin (raw minus local touch), and offset is the touch
     * point inside the dragged cell. down and last are the first and latest touch in grid
     * coordinates, and the scroll limits mark the top and bottom fifths of the height.
     */
    private int touchOffsetY, touchOffsetX, lastX, lastY, offsetX, offsetY, downX, downY,
        scrollLowerLimit, scrollUpperLimit, verticalSpacing, horizontalSpacing;

    private Bitmap dragBitmap;

    /**
     * Cleared while a reorder animation runs, so no new target is accepted mid-animation.
     */
    private boolean canReorder = true;
    private int numColumns;
    private int columnWidth;
    /**
     * Records whether setNumColumns has run; if it has not, the constructor sets numColumns to -1
     * so onMeasure derives it.
     */
    private boolean numColumnsSet;
    private Handler handler = new Handler();

    /**
     * Auto-scroll loop: below scrollLowerLimit it reposts itself every 25 ms and scrolls 20 px
     * down each time, above scrollUpperLimit it scrolls 20 px up, and in the middle band it stops.
     * For a grid 1000 px tall, the bands are y > 800 and y < 200.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getFirstVisiblePosition() == 0
                || getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(scrollRunnable);
            }
            int scrollY;
            if (lastY > scrollLowerLimit) {
                scrollY = 20;
                handler.postDelayed(scrollRunnable, 25);
            }else if (lastY < scrollUpperLimit) {
                scrollY = -20;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                scrollY = 0;
                handler.removeCallbacks(scrollRunnable);
            }
            smoothScrollBy(scrollY, 10);
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The cast inside needs an Activity; for any other context the height comes back as 0.
        statusBarHeight = getStatusBarHeight(context);
        if (!numColumnsSet) {
            numColumns = -1;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a DragAdapter enables reordering; any other adapter leaves dragAdapter unchanged.
        if (adapter != null && adapter instanceof DragAdapter) {
            dragAdapter = (DragAdapter)adapter;
        }
    }

    /**
     * 动画移动item
     */
    private void animateReorder(final int oldPosition, final int newPosition) {
        // After the adapter has moved an item, each visible cell between the old and new positions
        // holds what was its neighbour, so it animates from that neighbour's slot back to zero
        // translation.
        boolean isForward = newPosition > oldPosition;
        try {
            List<Animator> resultList = new LinkedList<>();
            if (isForward) {
                for (int pos = oldPosition; pos < newPosition; pos++) {
                    // Cells that are off screen have no child view and are skipped.
                    View view = getChildAt(pos - getFirstVisiblePosition());
                    if (view != null) {
                        // Going forward, a cell's content came from one slot later: one cell to
                        // the right, or for a row-ending cell, from the start of the next row.
                        // With 3 columns and a move from 1 to 4, pos 1 starts one cell right, pos
                        // 2 starts two cells left and one row down, and pos 3 starts one cell
                        // right.
                        if ((pos + 1) % numColumns == 0) {
                            resultList
                                .add(createTranslationSet(view, -(view.getWidth() + horizontalSpacing) * (numColumns - 1), 0, view.getHeight() + verticalSpacing, 0));
                        } else {
                            resultList.add(createTranslationSet(view, view.getWidth() + horizontalSpacing, 0, 0, 0));
                        }
                    }
                }
            } else {
                for (int pos = oldPosition; pos > newPosition; pos--) {
                    View view = getChildAt(pos - getFirstVisiblePosition());
                    if (view != null) {
                        // Going backward mirrors this: the content came from one slot earlier, and
                        // a row-starting cell came from the end of the previous row.
                        if (pos % numColumns == 0) {
                            resultList
                                .add(createTranslationSet(view, +(view.getWidth() + horizontalSpacing) * (numColumns - 1), 0, -view.getHeight() - verticalSpacing, 0));
                        } else {
                            resultList.add(createTranslationSet(view, -view.getWidth() - horizontalSpacing, 0, 0, 0));
                        }
                    }
                }
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(resultList);
            set.setDuration(300L);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The listener ties canReorder to the animation's lifetime.
                    canReorder = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canReorder = true;
                }
            });
            set.start();
        } catch (Exception e) {
        }
    }

    /**
     * 创建被拖动的镜像图片
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Local touch minus the grip offset gives the cell's corner in the grid, and adding
        // touchOffset maps it to the screen, with the status bar height taken off y. For example,
        // downX 150, offsetX 50 and a grid at screen x 20 give an image x of 120.
        windowParams.x = downX - offsetX + touchOffsetX;
        windowParams.y = downY - offsetY + touchOffsetY - statusBarHeight;

        windowParams.alpha = 0.55f; // 透明度
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The image is neither focusable nor touchable, so touches keep reaching the grid
        // underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        // Because it is added through the WindowManager, the image floats above the whole layout
        // rather than inside the grid.
        windowManager.addView(dragImageView, windowParams);
    }

    private AnimatorSet createTranslationSet(View view, float fromX, float toX, float fromY, float toY) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animY);
        return set;
    }

    /**
     * 获取通知栏高度
     */
    private static int getStatusBarHeight(Context activity) {
        int statusBarHeight = 0;
        try {
            Rect frame = new Rect();
            ((Activity)activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame equals the status bar height when the bar is
            // shown.
            statusBarHeight = frame.top;
            if (statusBarHeight == 0) {
                try {
                    // The fallback reads the platform's internal status_bar_height dimension id by
                    // reflection and resolves it through the context's resources.
                    Class<?> cls = Class.forName("com.android.internal.R$dimen");
                    Object obj = cls.newInstance();
                    Field field = cls.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = activity.getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return statusBarHeight;
    }

    /**
     * 移动被拖动的图片
     */
    private void updateDragImage(int curX, int curY) {
        // The same mapping as createDragImage keeps the image under the finger at the spot where
        // it was grabbed.
        windowParams.x = curX - offsetX + touchOffsetX;
        windowParams.y = curY - offsetY + touchOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, windowParams);
        checkDragTarget(curX, curY);
        // Removing before posting leaves at most one pending auto-scroll run after each move.
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    /**
     * 停止拖动，删除镜像图片
     */
    private void stopDrag() {
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        // The child index must lie within the visible children; if the item has scrolled out of
        // view, only the hidden-position reset below applies.
        if (view != null && getChildCount() > (dragPosition - getFirstVisiblePosition()) && (dragPosition - getFirstVisiblePosition()) >= 0) {
            view.setVisibility(VISIBLE);
        }
        if (dragAdapter != null) {
            dragAdapter.setHiddenPosition(-1);
        }
        removeDragImage();
    }

    /**
     * 检查拖动目标位置
     */
    private void checkDragTarget(int x, int y) {
        try {
            // pointToPosition returns INVALID_POSITION over spacing or empty area, and position 0
            // is never taken as a target, so the first item stays in place.
            final int position = pointToPosition(x, y);
            if (position != 0 && position != dragPosition && position != INVALID_POSITION && canReorder) {
                dragAdapter.reorder(dragPosition, position); //交换两个地址的item
                dragAdapter.setHiddenPosition(position); //将隐藏的地址强制为当前拖动的位置
                final ViewTreeObserver observer = getViewTreeObserver();
                // The adapter change comes first, and the animation waits for the next pre-draw,
                // when children sit at their new positions. dragPosition is advanced there rather
                // than immediately.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so it runs once.
                        observer.removeOnPreDrawListener(this);
                        animateReorder(dragPosition, position); //移动至新位置
                        dragPosition = position;
                        return true;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 移除拖动的镜像图片
     */
    private void removeDragImage() {
        // The guard lets stopDrag run even when no image was ever added.
        if (windowManager != null && dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * A fresh listener is set on each touch-down that hits an item; it uses the bitmap and down
     * point captured by that touch.
     */
    private void initLongClickListener() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                isDragging = true;
                if (dragView != null) {
                    dragView.setVisibility(INVISIBLE);
                }
                createDragImage(dragBitmap, downX, downY);
                // Stops parent views from intercepting the gesture while the drag is in progress.
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    downX = (int)ev.getX();
                    downY = (int)ev.getY();
                    dragPosition = pointToPosition(downX, downY);
                    // Touches between or beyond items pass straight through without preparing a
                    // drag.
                    if (dragPosition == AdapterView.INVALID_POSITION) {
                        return super.dispatchTouchEvent(ev);
                    }
                    initLongClickListener();
                    // Raw minus local coordinates gives the grid's own offset on the screen.
                    touchOffsetY = (int)(ev.getRawY() - downY);
                    touchOffsetX = (int)(ev.getRawX() - downX);
                    //上下limit , 控制上下边缘的极限
                    scrollUpperLimit = getHeight() / 5;
                    scrollLowerLimit = getHeight() * 4 / 5;
                    View view = getChildAt(dragPosition - getFirstVisiblePosition());
                    // The child index is the adapter position minus the first visible position,
                    // and it must lie within the current children.
                    if (getChildCount() > (dragPosition - getFirstVisiblePosition()) && (dragPosition - getFirstVisiblePosition()) >= 0) {
                        dragView = view;
                        if (dragView != null) {
                            offsetY = downY - dragView.getTop();
                            offsetX = downX - dragView.getLeft();
                            dragView.setDrawingCacheEnabled(true);
                            // The cache bitmap is copied because the cache is destroyed right
                            // after.
                            dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                            dragView.destroyDrawingCache();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Up and cancel stop auto-scroll and release the parent's intercept here, even
                // when onTouchEvent consumes the event.
                if (handler != null && scrollRunnable != null) {
                    handler.removeCallbacks(scrollRunnable);
                }
                requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        // Every event still reaches the normal GridView dispatch, which is where the long click is
        // detected.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The count is resolved once; after that numColumns keeps the computed value.
            if (numColumns == -1) {
                if (columnWidth > 0) {
                    // For a width of 1000 px with no padding, columnWidth 300 and spacing 60,
                    // 1000/300 gives 3, but 3*300 + 2*60 = 1020 > 1000, so the count drops to 2.
                    int widthSize = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
                    int newNumCols = widthSize / columnWidth;
                    if (newNumCols > 0) {
                        while (newNumCols != 1 && columnWidth * newNumCols + (newNumCols - 1) * horizontalSpacing > widthSize) {
                            newNumCols--;
                        }
                        numColumns = newNumCols;
                    } else {
                        numColumns = 1;
                    }
                } else {
                    // Without a column width, the count defaults to 2.
                    numColumns = 2;
                }
            }
        } catch (Exception e) {
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging, moves and release are consumed here and never reach GridView's own
        // handling.
        if (isDragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    lastX = (int)ev.getX();
                    lastY = (int)ev.getY();
                    // Besides moving the image, this drives reorder checks and auto-scroll.
                    updateDragImage(lastX, lastY);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    stopDrag();
                    isDragging = false;
                    break;
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**描述：移除拖动的item，动画移动
     * @param selectedIndex 被拖动的item
     * */
    public void removeItemAndAnimate(final int selectedIndex) {
        // The adapter removal happens now; without a DragAdapter, only the animation runs.
        if (dragAdapter != null) {
            dragAdapter.removeItem(selectedIndex);
        }
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                // Removal is treated as moving the item past the last visible cell, so each
                // following visible cell slides in from the slot after it.
                animateReorder(selectedIndex, getLastVisiblePosition()+1);
                return true;
            }
        });
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        // A copy is kept for the column calculation in onMeasure.
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        // A copy is kept for the slide offsets and the column-fit check.
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumnsSet = true;
        // Marks the count as explicitly set; a value of -1 still lets onMeasure compute it.
        this.numColumns = numColumns;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        // A copy is kept for the vertical slide offset when a cell changes rows.
        this.verticalSpacing = verticalSpacing;
    }
}
