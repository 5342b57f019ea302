/*
 * Draws a filled disc and a stroked ring around the view's centre and animates them with Runnables
 * posted on the view itself. start cancels any run, then posts beginShake after delayTime.
 * beginShake sets shaking and schedules nextFrame, which moves a 25-step frame counter every 40 ms
 * and reposts itself while shaking stays true. onDraw turns the current frame into how far the
 * ring spreads. stop, and detaching from the window, remove both callbacks so nothing keeps
 * posting.
 */
package com.valtavik.fast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two concentric circles, a filled inner one and an outer ring, that start to pulse (the ring
 * spreads out by the shake distance and back) once the delay time has passed after start().
 * Used as the attention mark beside a contact button.
 */
public class CircleShakeView extends View {

    /**
     * One pulse is 25 frames of 40 ms, which is one second.
     */
    private static final long FRAME_MS = 40;
    private static final int FRAMES_PER_PULSE = 25;

    private final Paint insidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float insideRadius;
    private float outerRadius;
    private float shakeDistance;
    private long delayTime;
    private boolean shaking;
    private int frame;

    private final Runnable beginShake = new Runnable() {
        @Override
        public void run() {
            shaking = true;
            frame = 0;
            postDelayed(nextFrame, FRAME_MS);
        }
    };

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Stops the repost loop once shaking is cleared, even if a frame was already queued.
            if (!shaking) {
                return;
            }
            // Counts 0 to 24 and wraps, so the pulses repeat until stop.
            frame = (frame + 1) % FRAMES_PER_PULSE;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public CircleShakeView(Context context) {
        this(context, null);
    }

    public CircleShakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleShakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        insidePaint.setColor(Color.RED);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setStyle(Paint.Style.STROKE);
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setShakeDistance(float shakeDistance) {
        this.shakeDistance = shakeDistance;
    }

    public void setInsideColor(int color) {
        insidePaint.setColor(color);
        invalidate();
    }

    public void setOuterColor(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setInsideRadius(float radius) {
        this.insideRadius = radius;
        invalidate();
    }

    public void setOuterRadius(float radius) {
        this.outerRadius = radius;
        invalidate();
    }

    /** Starts pulsing after the delay time. */
    public void start() {
        stop();
        // A negative delay becomes 0. Calling stop first makes a second start restart the wait
        // instead of running two loops at once.
        postDelayed(beginShake, Math.max(0, delayTime));
    }

    public void startShake() {
        start();
    }

    /** Stops pulsing, and a pulse that was still waiting for its delay. */
    public void stop() {
        removeCallbacks(beginShake);
        removeCallbacks(nextFrame);
        shaking = false;
        frame = 0;
        invalidate();
    }

    public void stopShake() {
        stop();
    }

    public boolean isShaking() {
        return shaking;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the pending callbacks so the pulse does not keep running for a view that has left
        // its window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float spread = 0;
        if (shaking) {
            float half = FRAMES_PER_PULSE / 2f;
            // half is 12.5, so spread forms a triangle over one pulse: frame 0 gives 0, frame 12
            // gives 0.96 of shakeDistance, and frame 24 gives 0.08 before wrapping back to 0.
            spread = shakeDistance * (1 - Math.abs(frame - half) / half);
        }
        // The stroke is centred on the mid radius, so a width of outer minus inner spans exactly
        // from insideRadius to outerRadius. For example, inside 10 and outer 16 give a 6 px stroke
        // at radius 13, covering 10 to 16. The minimum of 1 keeps a thin ring visible when outer
        // is not larger than inner.
        outerPaint.setStrokeWidth(Math.max(1, outerRadius - insideRadius));
        canvas.drawCircle(cx, cy, (outerRadius + insideRadius) / 2 + spread, outerPaint);
        // The disc is drawn last so it sits on top of the ring.
        canvas.drawCircle(cx, cy, insideRadius, insidePaint);
    }
}
