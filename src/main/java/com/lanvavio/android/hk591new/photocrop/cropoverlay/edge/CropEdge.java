/*
 * Holds the crop box as four enum constants, each keeping one coordinate. Since enum constants are
 * single shared instances, every caller reads and writes the same box, and getWidth and getHeight
 * derive its size from the current values.
 */
package com.lanvavio.android.hk591new.photocrop.cropoverlay.edge;

/**
 * The four edges of the crop box, in view pixels. They are shared by the overlay that draws the
 * box, the photo view that keeps the image under it and the screen that cuts the image out.
 */
public enum CropEdge {
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * Shared by every user of the box; it starts at 0 until something sets it.
     */
    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public static float getWidth() {
        // Example: LEFT at 100 and RIGHT at 400 give 300; a RIGHT left of LEFT gives a negative
        // width.
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }
}
