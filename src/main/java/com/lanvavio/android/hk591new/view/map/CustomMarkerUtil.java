package com.lanvavio.android.hk591new.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Draws a map marker's icon from a view: the content view (or a text) inside the background,
 * measured at its natural size. The anchor is the bottom centre, where the background points.
 */
public class CustomMarkerUtil {
    private final Context context;
    private final FrameLayout container;
    private View contentView;

    public CustomMarkerUtil(Context context) {
        this.context = context;
        container = new FrameLayout(context);
    }

    public void setPadding(int padding) {
        container.setPadding(padding, padding, padding, padding);
    }

    public void setBackgroundDrawable(Drawable background) {
        container.setBackground(background);
    }

    public void setContentView(View view) {
        container.removeAllViews();
        contentView = view;
        container.addView(view);
    }

    /** The icon: the content view, or, with none, the text. */
    public Bitmap getBitmap(String text) {
        if (contentView == null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            setContentView(textView);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    public float getAnchorX() {
        return 0.5f;
    }

    public float getAnchorY() {
        return 1.0f;
    }
}
