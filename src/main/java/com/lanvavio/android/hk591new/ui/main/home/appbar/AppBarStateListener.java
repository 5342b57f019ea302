/*
 * Converts the raw vertical offsets an AppBarLayout reports into three coarse states. The
 * subclass's onStateChanged is called only when the new state differs from the last one stored.
 * Because the stored state starts as IDLE, a first offset that lands mid-scroll produces no
 * callback.
 */
package com.lanvavio.android.hk591new.ui.main.home.appbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 感知AppBar的状态变化，状态分为3种：EXPANDED, COLLAPSED, IDLE。
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {EXPANDED, COLLAPSED, IDLE}

    private AppBarState state = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (state != AppBarState.EXPANDED) {
                onStateChanged(appBarLayout, AppBarState.EXPANDED);
            }
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != AppBarState.COLLAPSED) {
                onStateChanged(appBarLayout, AppBarState.COLLAPSED);
            }
            state = AppBarState.COLLAPSED;
        } else {
            if (state != AppBarState.IDLE) {
                onStateChanged(appBarLayout, AppBarState.IDLE);
            }
            state = AppBarState.IDLE;
        }
    }


    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
}
