/*
 * Static entry point that installs a private Drawable as the view's background. The drawable is
 * inset by shadowRadius on each side and shifted against the offset, so that the blurred shadow
 * falls inside its bounds. getPadding reports the same insets, which Android applies as the view's
 * padding when the background is set.
 */
package com.lanvavio.android.hk591new.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a rounded background with a soft shadow: a rectangle of the background colour
 * and corner radius, and around it the shadow colour blurred by shadowRadius and moved by
 * (offsetX, offsetY), an offset going no further than shadowRadius. The view's padding grows so
 * that its content stays clear of the shadow, on the rectangle.
 */
public class ShadowHelper {

    /**
     * The class has only static methods and is never instantiated.
     */
    private ShadowHelper() {
    }

    /** The shadow alone, with nothing painted over it. */
    public static void setShadow(View view, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        setShadow(view, Color.TRANSPARENT, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
    }

    public static void setShadow(View view, int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        if (view == null) {
            return;
        }
        // A blurred shadow is drawn in software only.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY));
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int shapeRadius;
        private final int shadowRadius;
        private final int offsetX;
        private final int offsetY;
        private final RectF rect = new RectF();

        ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
            this.shapeRadius = shapeRadius;
            this.shadowRadius = shadowRadius;
            // Clamps the offset into -shadowRadius..shadowRadius: with shadowRadius 10, offsetX 15
            // becomes 10 and -15 becomes -10, which keeps every inset and padding at zero or
            // above.
            this.offsetX = Math.max(-shadowRadius, Math.min(offsetX, shadowRadius));
            this.offsetY = Math.max(-shadowRadius, Math.min(offsetY, shadowRadius));
            // shadowPaint carries the blur and the offset, and bgPaint then fills the same
            // rectangle over it in the background colour.
            shadowPaint.setColor(Color.TRANSPARENT);
            shadowPaint.setShadowLayer(shadowRadius, this.offsetX, this.offsetY, shadowColor);
            bgPaint.setColor(bgColor);
        }

        @Override
        public void draw(Canvas canvas) {
            // Example: bounds 0..100 wide, shadowRadius 10 and offsetX 4 give rect.left 6 and
            // right 86. The shadow moved by 4 covers 10..90, and its blur of 10 reaches 0..100,
            // exactly the bounds.
            rect.set(getBounds().left + shadowRadius - offsetX, getBounds().top + shadowRadius - offsetY,
                    getBounds().right - shadowRadius - offsetX, getBounds().bottom - shadowRadius - offsetY);
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, bgPaint);
        }

        @Override
        public boolean getPadding(android.graphics.Rect padding) {
            // Matches the insets in draw: with shadowRadius 10 and offsetX 4, the left padding is
            // 6 and the right 14, the distances of the rectangle from the bounds.
            padding.set(shadowRadius - offsetX, shadowRadius - offsetY, shadowRadius + offsetX, shadowRadius + offsetY);
            return true;
        }

        @Override
        public void setAlpha(int alpha) {
            bgPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            bgPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners and the shadow leave see-through pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
