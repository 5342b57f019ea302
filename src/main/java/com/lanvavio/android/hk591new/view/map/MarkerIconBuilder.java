/*
 * One FrameLayout container is reused for every icon. The setters change its background, padding
 * and child, and makeIcon measures it at its natural size, lays it out and draws it into a new
 * bitmap. State lasts between calls, so a content view, once set, is drawn on every later icon.
 */
package com.lanvavio.android.hk591new.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Draws a map marker's icon from a view: the content view (or, with none, a text) inside the
 * background, at its natural size. Without a background, style 0 gives a white bubble. The anchor
 * is the bottom centre, where a bubble points.
 */
public class MarkerIconBuilder {
    public static final int STYLE_DEFAULT = 0;

    private final Context context;
    private final FrameLayout container;
    private View contentView;
    private int style = STYLE_DEFAULT;
    private boolean hasBackground;

    public MarkerIconBuilder(Context context) {
        this.context = context;
        container = new FrameLayout(context);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
        hasBackground = background != null;
    }

    public void setPadding(int padding) {
        container.setPadding(padding, padding, padding, padding);
    }

    /**
     * A view can have only one parent, so it is taken from its old parent before addView, which
     * would otherwise throw.
     */
    public void setContentView(View view) {
        container.removeAllViews();
        contentView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    /** The icon: the content view, or, with none, the text. */
    public Bitmap makeIcon(String text) {
        // With no content view, a fresh TextView replaces the container's children on each call.
        if (contentView == null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.BLACK);
            container.removeAllViews();
            container.addView(textView);
        }
        // hasBackground stays false after the bubble is set, so each call builds a new bubble; the
        // 6 dp radius is 12 px at density 2.
        if (!hasBackground && style == STYLE_DEFAULT) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(Color.WHITE);
            bubble.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
            container.setBackground(bubble);
        }
        // UNSPECIFIED lets the container take its content's full size with no limit.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.measure(unspecified, unspecified);
        // createBitmap rejects a zero width or height, so an empty container still gives a 1×1
        // bitmap.
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        // Layout positions the children; without it, draw would paint them at zero size.
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    public float getAnchorU() {
        return 0.5f;
    }

    public float getAnchorV() {
        return 1.0f;
    }
}
