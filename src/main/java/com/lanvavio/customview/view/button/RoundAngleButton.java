/*
 * Draws a button with a rounded two-tone background and a centred label on its own canvas, or
 * gives the platform a ring-shaped drawable as its background. The two background methods pick the
 * mode: setRoundBackground switches to mode 1, where onDraw paints an outer rounded rect, an inset
 * inner one and the setLabel text, while setShapeBackground switches to mode 2, where onDraw adds
 * nothing. One shared Paint is recoloured for each shape and for the text during a draw pass. When
 * setClickEffect is on, onTouchEvent sets the pressed flag that onDraw reads to swap the inner and
 * text colours.
 */
package com.lanvavio.customview.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class RoundAngleButton extends Button {

    /**
     * cornerRadius is used for both rects; strokeWidth is the inset, in pixels, from every edge to
     * the inner rect.
     */
    private float cornerRadius = 0, strokeWidth = 0;
    private int outerColor = Color.WHITE, innerColor = Color.WHITE, pressedInnerColor = Color.WHITE;
    private int pressedTextColor = Color.WHITE;

    private String text = null;
    private float textSize = 24.0f;
    private int textColor = Color.WHITE;
    private Paint paint = null;

    /**
     * 1:RoundAngleButton, 2:Draw Shape
     */
    private int mode = 0;
    private boolean clickEffect = false;
    /**
     * Changed only by onTouchEvent, and only while clickEffect is true.
     */
    private boolean pressed = false;

    public RoundAngleButton(Context context) {
        super(context);
        this.initPaint();
    }

    public RoundAngleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public RoundAngleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    /**
     * Called by every constructor, so paint is never null after construction; centred text
     * alignment lets drawText take the rect's centre x directly.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(this.outerColor);
        paint.setDither(true);
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Button's own drawing runs first, so in mode 1 the rects below paint over it; modes 0 and
        // 2 leave the default drawing as it is.
        super.onDraw(canvas);
        if (this.mode != 1) return;
        if (this.isInEditMode()) return;
        if (canvas == null || this.paint == null) return;

        RectF rectF;

        float width = this.getWidth();
        float height = this.getHeight();

        if (width > 0 && height > 0) {
            // Outer round angle rect
            rectF = new RectF(0, 0, width, height);
            paint.setColor(this.outerColor);
            canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);

            // Inner round angle rect
            if (width > this.strokeWidth && height > this.strokeWidth) {
                rectF = new RectF(
                        this.strokeWidth,
                        this.strokeWidth,
                        width - this.strokeWidth,
                        height - this.strokeWidth
                );
                if (this.pressed) {
                    paint.setColor(this.pressedInnerColor);
                } else {
                    paint.setColor(this.innerColor);
                }
                canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
            }
            // Draw text
            if (!TextUtils.isEmpty(this.text)) {
                paint.setTextSize(this.textSize);
                if (this.pressed) {
                    paint.setColor(this.pressedTextColor);
                } else {
                    paint.setColor(this.textColor);
                }
                Paint.FontMetricsInt fontmetricsint = paint.getFontMetricsInt();
                // This is the baseline that centres the glyphs vertically: the rect's midpoint
                // less half of the font's top plus bottom. With a rect from 4 to 76, top -20 and
                // bottom 5, this gives (80 - 5 + 20) / 2 = 47.5, truncated to 47.
                int y = (int) ((float) (rectF.bottom + rectF.top - fontmetricsint.bottom - fontmetricsint.top) / 2.0f);
                canvas.drawText(this.text, rectF.centerX(), y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets pressed, MOVE keeps it, and any other action, such as UP or CANCEL, clears it.
        // A redraw is posted each time, and the event still goes to Button, so clicks keep
        // working.
        if (this.clickEffect) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.pressed = true;
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                this.pressed = false;
            }
            this.postInvalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setRoundBackground(int outerColor, float strokeWidth,
                                   float cornerRadius, int innerColor) {
        this.mode = 1;
        this.innerColor = innerColor;
        this.outerColor = outerColor;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        // Replaces the default background with a transparent one, so only the drawn rects show.
        this.setBackgroundColor(Color.TRANSPARENT);

        this.postInvalidate();
    }

    /**
     * The label is stored for onDraw only; it does not call setText, and it appears only in mode
     * 1.
     */
    public void setLabel(String text, float textSize, int textColor) {
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.postInvalidate();
    }

    /**
     * Builds a RoundRectShape ring with the same radius on all eight corner values and an inner
     * rect inset by distance on every side. The fill covers a band distance thick and leaves the
     * centre hollow. Setting mode 2 keeps onDraw from drawing over it.
     */
    public void setShapeBackground(int color, float distance, float cornerRadii) {
        this.mode = 2;
        float[] outerRadii = {
                cornerRadii, cornerRadii, cornerRadii,
                cornerRadii, cornerRadii, cornerRadii,
                cornerRadii, cornerRadii
        };
        RectF inset = new RectF(distance, distance, distance, distance);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadii, inset, outerRadii));
        Paint paint = drawable.getPaint();

        paint.setColor(color);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(drawable);
        } else {
            this.setBackgroundDrawable(drawable);
        }
    }

    public void setClickEffect(boolean clickEffect) {
        this.clickEffect = clickEffect;
    }

}
