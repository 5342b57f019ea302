/*
 * A Runnable posted on the view's own queue drives the animation. Each step advances current and
 * redraws, then posts itself again while running is true. start posts the first step, and stop and
 * detaching clear the flag and the queue. The size comes from setSize when it was given, otherwise
 * from the layout.
 */
package com.lanvavio.android.hk591new.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots in a row, one of them drawn large in turn, stepping every delay ms while started: the
 * "typing" bubble before a message shows.
 */
public class TypingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long delayMilliseconds = 300L;
    private float smallRadius = 8f;
    private float bigRadius = 12f;
    private float paddingLeft = 12f;
    /**
     * -1 means no fixed size; onMeasure uses width and height only when both are positive.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Index 0..2 of the dot drawn large.
     */
    private int current = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Wraps 2 back to 0: with a 300 ms delay each dot stays large for 300 ms, and one
                // round takes 900 ms.
                current = (current + 1) % 3;
                invalidate();
                postDelayed(this, delayMilliseconds);
            }
        }
    };

    public TypingView(Context context) {
        super(context);
    }

    public TypingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour, radius and padding setters do not redraw; a change shows on the next step or
     * draw.
     */
    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setDelayMilliseconds(long delayMilliseconds) {
        this.delayMilliseconds = delayMilliseconds;
    }

    public void setSize(float width, float height) {
        this.width = (int) width;
        this.height = (int) height;
        requestLayout();
    }

    public void setSmallRadius(float smallRadius) {
        this.smallRadius = smallRadius;
    }

    public void setBigRadius(float bigRadius) {
        this.bigRadius = bigRadius;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void start() {
        // The guard keeps a second start from posting a second chain, which would double the
        // speed.
        if (!running) {
            running = true;
            postDelayed(step, delayMilliseconds);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(step);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Splits the width, less paddingLeft on both sides, into three equal cells with a dot at
        // each cell centre: width 100 and padding 12 give a gap of about 25.3 and centres at about
        // 24.7, 50 and 75.3.
        float gap = (getWidth() - 2 * paddingLeft) / 3f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            float cx = paddingLeft + gap * i + gap / 2f;
            canvas.drawCircle(cx, cy, i == current ? bigRadius : smallRadius, paint);
        }
    }
}
