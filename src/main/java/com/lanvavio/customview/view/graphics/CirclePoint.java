/*
 * Draws a filled circle with a concentric inner circle and optional centred text, all sized from a
 * diameter field rather than from the view's measured size. Values come from XML attributes in
 * initView or from the setters, and onDraw reads them with one shared Paint that is recoloured for
 * each circle and for the text. The circle sits in the view's top-left corner, inside a square of
 * circleWidth on each side.
 */
package com.lanvavio.customview.view.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavio.customview.ResourceIds;

public class CirclePoint extends View {

    /**
     * Diameter in pixels; at 0, no circle shows.
     */
    private float circleWidth = 0.0f;
    private int outerCircleColor = Color.WHITE;
    private int insideCircleColor = Color.WHITE;
    private String text = null;
    private float textSize = 24.0f;
    private int textColor = Color.WHITE;
    private Paint paint;
    /**
     * Width of the outer-colour band left between the two circles.
     */
    private float distance = 0.0f;

    public CirclePoint(Context context) {
        super(context);
        this.initView(context, null);
    }

    public CirclePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public CirclePoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    /**
     * The Paint is built before any attribute is read, so it exists even when attrs is null or
     * obtainStyledAttributes returns null; in both cases the field defaults stay.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.paint = new Paint();
        paint.setColor(this.outerCircleColor);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CirclePoint, 0, 0);
            if (a == null) {
                return;
            }
            try {
                // Dimensions are read as whole pixels. An absent attribute gives 0, except the
                // text size, which keeps its 24 default.
                this.circleWidth = a.getDimensionPixelSize(
                        ResourceIds.Styleable.CirclePoint_circle_width, 0);
                this.outerCircleColor = a.getColor(
                        ResourceIds.Styleable.CirclePoint_circle_outer_color, Color.WHITE);
                this.insideCircleColor = a.getColor(
                        ResourceIds.Styleable.CirclePoint_circle_inside_color, Color.WHITE);
                this.text = a.getString(ResourceIds.Styleable.CirclePoint_circle_text);
                this.textSize = a.getDimensionPixelSize(
                        ResourceIds.Styleable.CirclePoint_circle_text_size, (int) this.textSize);
                this.textColor = a.getColor(
                        ResourceIds.Styleable.CirclePoint_circle_text_color, Color.WHITE);
                this.distance = a.getDimensionPixelSize(
                        ResourceIds.Styleable.CirclePoint_circle_distance, 0);
            } catch (Exception e) {
            } finally {
                // Recycling in finally returns the TypedArray even when a read throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || this.paint == null) return;

        float halfWidth = this.circleWidth / 2f;
        // Draw
        paint.setColor(this.outerCircleColor);
        // The centre and the radius are both half the diameter, so the circle touches the view's
        // top and left edges.
        canvas.drawCircle(halfWidth, halfWidth, halfWidth, this.paint);

        paint.setColor(this.insideCircleColor);
        // The inner radius is half the diameter less distance: diameter 100 and distance 4 give
        // radii 50 and 46, which leaves a 4px ring.
        canvas.drawCircle(halfWidth, halfWidth, halfWidth - this.distance, this.paint);

        if (!TextUtils.isEmpty(this.text)) {
            paint.setTextSize(this.textSize);
            paint.setColor(this.textColor);
            Paint.FontMetricsInt fontmetricsint = paint.getFontMetricsInt();
            // The int cast applies before the division, so this is integer division. Diameter 100
            // with font top -20 and bottom 5 gives 115 / 2 = 57, the baseline that centres the
            // text.
            int y = (int) (this.circleWidth - fontmetricsint.bottom - fontmetricsint.top) / 2;
            canvas.drawText(this.text, halfWidth, y, paint);
        }
    }

    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
        this.postInvalidate();
    }

    /**
     * Unlike the text setters, this setter and the next two post no redraw; the new value shows on
     * the next draw.
     */
    public void setOuterCircleColor(int outerCircleColor) {
        this.outerCircleColor = outerCircleColor;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setInsideCircleColor(int insideCircleColor) {
        this.insideCircleColor = insideCircleColor;
    }

    public void setText(String text) {
        this.text = text;
        this.postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.postInvalidate();
    }
}
