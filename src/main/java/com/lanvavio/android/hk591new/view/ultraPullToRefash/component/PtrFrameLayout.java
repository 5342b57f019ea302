/*
 * Moves a header and a content view together by one offset kept in a PtrIndicator. Finger moves
 * reach dispatchTouchEvent, which turns them into movePos calls. Releases and refreshComplete run
 * animateTo, whose frames also go through setPos. That makes setPos the one place that changes the
 * offset, the status and the listener calls; it then requests a layout, and onLayout places both
 * children from the offset. The status runs INIT, PREPARE once the offset leaves 0, LOADING when a
 * refresh starts, COMPLETE when it ends, and INIT again at rest. Touches are only taken over once
 * both a header and a content view are present.
 */
package com.lanvavio.android.hk591new.view.ultraPullToRefash.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lanvavio.android.hk591new.view.ultraPullToRefash.handler.PtrHandler;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.handler.PtrStateListener;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.indicator.PtrIndicator;

/**
 * Pull-to-refresh frame: its first child is the content; a header view (setHeaderView) sits above
 * it. Pulling down while the content is at its top moves both down (the finger's distance divided
 * by the resistance). Released past the header height times the refresh ratio, the refresh starts
 * (the handler is told); else the frame closes. refreshComplete() closes it after a refresh.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values: INIT at rest, PREPARE while pulled but not refreshing, LOADING from
     * startRefresh until refreshComplete, COMPLETE while closing after it.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /**
     * Holds the offset and the header height; the same instance is passed to the listener and
     * returned by getIndicator.
     */
    private final PtrIndicator indicator = new PtrIndicator();
    /**
     * How far, in pixels, the finger must move down from the touch-down point before the frame
     * takes the gesture from the content.
     */
    private final int touchSlop;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private PtrStateListener uiListener;
    private byte status = PTR_STATUS_INIT;
    /**
     * Divides each finger move: a 17 px move pulls the content (int)(17 / 1.7) = 10 px. Each event
     * is truncated to whole pixels, so a 1 px move gives 0.
     */
    private float resistance = 1.7f;
    /**
     * Milliseconds for the animation on release, either to the header height or to 0.
     */
    private int durationToClose = 200;
    /**
     * Milliseconds for closing to 0 after refreshComplete.
     */
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh = true;
    private boolean autoLoad = true;
    /**
     * True from ACTION_DOWN to ACTION_UP or ACTION_CANCEL; while it is true, reaching 0 doesn't
     * reset the status to INIT.
     */
    private boolean underTouch;
    /**
     * True once this gesture has been taken from the content; from then on, moves shift the offset
     * and are not passed down.
     */
    private boolean dragging;
    /**
     * downY measures the total pull for the slop check; lastY gives each move's change.
     */
    private float downY;
    private float lastY;
    /**
     * At most one animation runs at a time; a new animation, a finger move or detaching cancels
     * it.
     */
    private ValueAnimator animator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        // Without layout params, the header spans the width and takes its own height.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Assigned before addView, so the addView override sees this child as the header and
        // doesn't take it as the content.
        headerView = header;
        addView(header);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    public void setUiListener(PtrStateListener listener) {
        this.uiListener = listener;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    /**
     * The refresh line is the header height times this ratio.
     */
    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        indicator.setRatioOfHeaderHeightToRefresh(ratio);
    }

    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    /** true: the refresh starts as soon as the pull crosses the line; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** Whether the header stays shown while refreshing. */
    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    /** Whether a pull past the line starts the refresh at all (else the frame just closes). */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Stays 0 until the frame has measured a header.
     */
    public int getHeaderHeight() {
        return indicator.getHeaderHeight();
    }

    /**
     * COMPLETE isn't counted, so after refreshComplete this returns false while the frame is still
     * closing.
     */
    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    public byte getStatus() {
        return status;
    }

    public PtrIndicator getIndicator() {
        return indicator;
    }

    /** Ends a refresh: the listener is told and the frame closes. */
    public void refreshComplete() {
        // Only a running refresh is ended; a second call, or a call at rest, does nothing.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        if (uiListener != null) {
            uiListener.onRefreshEnd(this);
        }
        // Already at 0, as when the header wasn't kept, there is nothing to animate, so the reset
        // happens here. Otherwise setPos resets the status when the closing animation reaches 0.
        if (indicator.isInStartPosition()) {
            status = PTR_STATUS_INIT;
            if (uiListener != null) {
                uiListener.onUiReset(this);
            }
        } else {
            animateTo(0, durationToCloseHeader);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child is the content, replacing whatever addView chose.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // Any child but the header becomes the content if none is set yet, so a frame built in
        // code works without inflation; later children are only added.
        if (contentView == null && child != headerView) {
            contentView = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame takes the size its parent offers; the children are then measured inside the
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (headerView != null) {
            // The header gets the inner width exactly and its own natural height, which becomes
            // the header height and so sets the refresh line.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            // The content fills the inner box exactly, whatever the offset.
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The offset shifts both children, and the header's bottom sits on the content's top. A
        // 100 px header at offset 60 spans from 40 px above the padding to 60 px below it; at
        // offset 0 it lies wholly outside the frame's top.
        int top = getPaddingTop() + indicator.getCurrentPosY();
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (contentView != null) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the frame is disabled, or either view is missing, touches go straight to the
        // children as in any ViewGroup.
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                underTouch = true;
                dragging = false;
                downY = lastY = ev.getY();
                // The content gets the down event too. True is returned either way, so the frame
                // keeps getting this gesture's later events even if no child takes it.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The change is taken before lastY is updated; it is negative when the finger
                // moves up.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A drag starts only once the finger is more than the slop below the down point,
                // the content can't scroll further up, and no refresh is running.
                if (!dragging && ev.getY() - downY > touchSlop && !contentView.canScrollVertically(-1)
                        && status != PTR_STATUS_LOADING) {
                    dragging = true;
                    // The children get an ACTION_CANCEL copy of this event, so the content drops
                    // its own handling of the gesture; the copy is recycled after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Moving up brings the content back; the indicator stops it at 0, and the
                    // frame keeps the gesture even there until the finger lifts.
                    movePos(indicator.getCurrentPosY() + (int) (dy / resistance));
                    // With pullToRefresh, the refresh starts mid-pull once the line is reached;
                    // the status is then LOADING, so this fires only once.
                    if (pullToRefresh && status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
                        startRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before onRelease, so its animation can reset the status to INIT when it
                // reaches 0.
                underTouch = false;
                if (dragging) {
                    dragging = false;
                    onRelease();
                    // The content already got a cancel when the drag began, so the up or cancel
                    // isn't passed down.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onRelease() {
        // Example: a 100 px header at ratio 1.2 gives a line of 120. Released at 130, the refresh
        // starts and the frame settles at 100 if the header is kept. Released at 110, it closes to
        // 0.
        if (status == PTR_STATUS_PREPARE && autoLoad && indicator.isOverOffsetToRefresh()) {
            startRefresh();
        }
        // Also true when pullToRefresh already started the refresh during the move.
        if (status == PTR_STATUS_LOADING) {
            if (keepHeaderWhenRefresh) {
                animateTo(indicator.getHeaderHeight(), durationToClose);
            } else {
                animateTo(0, durationToClose);
            }
        } else {
            animateTo(0, durationToClose);
        }
    }

    private void startRefresh() {
        // Set before the listener and the handler run, so both see isRefreshing() as true, and a
        // handler may call refreshComplete right away.
        status = PTR_STATUS_LOADING;
        if (uiListener != null) {
            uiListener.onRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefresh(this);
        }
    }

    private void movePos(int posY) {
        // A finger move takes over from a running animation; animation frames call setPos
        // directly, so they don't cancel themselves.
        if (animator != null) {
            animator.cancel();
        }
        setPos(posY);
    }

    private void setPos(int posY) {
        int before = indicator.getCurrentPosY();
        // The indicator clamps negatives to 0. Equal values before and after therefore mean
        // nothing moved, and nothing is reported or laid out.
        indicator.setCurrentPos(posY);
        int now = indicator.getCurrentPosY();
        if (now == before) {
            return;
        }
        // Leaving 0 from rest marks the start of a pull; a pull from COMPLETE keeps its status.
        if (before == 0 && now > 0 && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            if (uiListener != null) {
                uiListener.onUiRefresh(this);
            }
        }
        if (uiListener != null) {
            uiListener.onPositionChanged(this, underTouch, status, indicator);
        }
        // Back at 0 with the finger up, PREPARE or COMPLETE ends; LOADING stays until
        // refreshComplete.
        if (now == 0 && status != PTR_STATUS_LOADING && !underTouch) {
            status = PTR_STATUS_INIT;
            if (uiListener != null) {
                uiListener.onUiReset(this);
            }
        }
        // onLayout reads the new offset to place both children.
        requestLayout();
    }

    private void animateTo(int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so an interrupted animation continues from where it
        // stopped; each frame goes through setPos.
        animator = ValueAnimator.ofInt(indicator.getCurrentPosY(), target);
        // A negative duration is treated as 0.
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPos((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops animation frames from moving a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
