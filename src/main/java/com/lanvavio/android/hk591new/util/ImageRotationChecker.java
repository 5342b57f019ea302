package com.lanvavio.android.hk591new.util;

/**
 * Whether photos are turned upright by their EXIF rotation before upload. The receipt screens
 * always do it (PhotoReceiptActivity rotates without asking), so it is on.
 */
public final class ImageRotationChecker {

    private ImageRotationChecker() {
    }

    public static boolean isEnabled() {
        return true;
    }
}
