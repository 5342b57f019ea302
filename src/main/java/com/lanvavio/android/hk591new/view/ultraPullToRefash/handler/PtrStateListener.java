package com.lanvavio.android.hk591new.view.ultraPullToRefash.handler;

import com.lanvavio.android.hk591new.view.ultraPullToRefash.component.PtrFrameLayout;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.indicator.PtrIndicator;

/** Follows a pull-to-refresh frame's states, for the header's look. */
public interface PtrStateListener {

    /** The frame is back at rest. */
    void onUiReset(PtrFrameLayout frame);

    /** A pull has started from rest. */
    void onUiRefresh(PtrFrameLayout frame);

    /** The refresh has started. */
    void onRefreshBegin(PtrFrameLayout frame);

    /** The refresh has completed. */
    void onRefreshEnd(PtrFrameLayout frame);

    /** The content moved; {@code status} is one of PtrFrameLayout's PTR_STATUS_ values. */
    void onPositionChanged(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
