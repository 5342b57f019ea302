/*
 * Custom view that draws a circular progress indicator from fields held by setters, and each
 * setter triggers a redraw. onDraw paints three layers on the same circle: the outer disc, a pie
 * wedge for the percent, then an inner disc that covers the wedge's middle so only a ring of width
 * distance shows. getPercent turns progress and max into a clamped whole percent, which is used
 * both for the sweep and for the optional centered label.
 */
package com.lanvavio.customview.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring: an outer disc, an inner disc inset by the distance, the arc of
 * progress/max drawn clockwise from the top, and optionally the percent in the middle.
 */
public class RoundProgress extends View {

    /**
     * One paint is reused for every layer, and each layer sets its color before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused arc bounds, refilled on each draw so onDraw allocates nothing.
     */
    private final RectF arcBounds = new RectF();
    private int progress = 0;
    private int maxProgress = 100;
    private boolean showText = false;
    private float textSize = 24f;
    private int textColor = Color.BLACK;
    private int arcColor = Color.BLUE;
    private int insideColor = Color.WHITE;
    private int outerColor = Color.LTGRAY;
    /**
     * Ring thickness in pixels: the inner disc's radius is the outer radius minus this value.
     */
    private float distance = 6f;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
        invalidate();
    }

    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
        invalidate();
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
        invalidate();
    }

    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }

    /** Percent shown, 0 to 100. */
    public int getPercent() {
        // Integer division truncates, e.g. progress 37 of max 150 gives 3700/150 = 24; a zero or
        // negative max reads as 0, and the result is clamped to 0..100.
        return maxProgress <= 0 ? 0 : Math.max(0, Math.min(100, progress * 100 / maxProgress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side so the disc stays round in a view that is not square.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(outerColor);
        canvas.drawCircle(cx, cy, radius, paint);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(arcColor);
        // Starts at -90 degrees, the top; with useCenter true the sweep of 360*percent/100 makes a
        // wedge, e.g. 25% sweeps 90 degrees clockwise.
        canvas.drawArc(arcBounds, -90, 360f * getPercent() / 100, true, paint);
        paint.setColor(insideColor);
        // Clamped at 0, so a distance larger than the radius leaves no inner disc instead of
        // giving a negative radius.
        canvas.drawCircle(cx, cy, Math.max(0, radius - distance), paint);
        if (showText) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of descent plus ascent centers the text vertically on
            // cy.
            canvas.drawText(getPercent() + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
