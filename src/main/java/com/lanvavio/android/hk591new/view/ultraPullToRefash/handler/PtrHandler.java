/*
 * Called with the frame already loading; end the refresh with frame.refreshComplete().
 */
package com.lanvavio.android.hk591new.view.ultraPullToRefash.handler;

import com.lanvavio.android.hk591new.view.ultraPullToRefash.component.PtrFrameLayout;

/** Told when a pull has gone far enough and been released: the refresh starts. */
public interface PtrHandler {

    void onRefresh(PtrFrameLayout frame);
}
