/*
 * Single-method listener that receives a loaded bitmap, which may be null.
 */
package com.lanvavio.android.hk591new.callback

import android.graphics.Bitmap

interface BitmapCallback {
    fun onBitmapLoaded(bitmap: Bitmap?)
}
