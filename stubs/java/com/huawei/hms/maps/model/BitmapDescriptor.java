// Stand-in for Huawei Maps' BitmapDescriptor (see LatLng): the image of a marker, held as a
// bitmap or a drawable resource id; the stand-in map shows it in the marker's view.
package com.huawei.hms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image to show, or null for the default pin. */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
        if (resourceId != 0) return context.getResources().getDrawable(resourceId, context.getTheme());
        return null;
    }
}
