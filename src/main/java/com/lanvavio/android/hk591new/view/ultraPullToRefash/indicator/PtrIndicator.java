/*
 * Holds the offset that PtrFrameLayout lays out by, the previous offset and the header height, and
 * turns them into the refresh line.
 */
package com.lanvavio.android.hk591new.view.ultraPullToRefash.indicator;

/** Where a pull-to-refresh frame's content stands: how far it is pulled down, in pixels. */
public class PtrIndicator {

    private int currentPosY;
    /**
     * The offset before the latest setCurrentPos, updated even when the new value equals it.
     */
    private int lastPosY;
    private int headerHeight;
    private float ratioOfHeaderHeightToRefresh = 1.2f;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public void setCurrentPos(int posY) {
        lastPosY = currentPosY;
        // Never below 0, so the content can't be pushed above its rest position.
        currentPosY = Math.max(0, posY);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioOfHeaderHeightToRefresh = ratio;
    }

    /** How far the content must be pulled for a release to refresh. */
    public int getOffsetToRefresh() {
        // Truncated: 100 px at 1.2 gives 120. With a header height of 0, the line is 0 and every
        // offset counts as over it.
        return (int) (headerHeight * ratioOfHeaderHeightToRefresh);
    }

    public boolean isOverOffsetToRefresh() {
        return currentPosY >= getOffsetToRefresh();
    }

    public boolean isInStartPosition() {
        return currentPosY == 0;
    }
}
