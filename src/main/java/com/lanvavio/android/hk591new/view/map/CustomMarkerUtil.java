/*
 * Owns one MarkerIconBuilder and forwards each call to it under another name.
 * setBackgroundDrawable(null) brings back the builder's white bubble, and the anchor is always 0.5
 * across and 1.0 down.
 */
package com.lanvavio.android.hk591new.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * {@link MarkerIconBuilder} under the names the Huawei new-home map uses.
 */
public class CustomMarkerUtil {
    private final MarkerIconBuilder builder;

    public CustomMarkerUtil(Context context) {
        builder = new MarkerIconBuilder(context);
    }

    public void setPadding(int padding) {
        builder.setPadding(padding);
    }

    public void setBackgroundDrawable(Drawable background) {
        builder.setBackground(background);
    }

    public void setContentView(View view) {
        builder.setContentView(view);
    }

    /**
     * The text is used only while no content view has been set.
     */
    public Bitmap getBitmap(String text) {
        return builder.makeIcon(text);
    }

    public float getAnchorX() {
        return builder.getAnchorU();
    }

    public float getAnchorY() {
        return builder.getAnchorV();
    }
}
