/*
 * For each answer before release, exactly one of the two methods is called, with the message text.
 */
package com.lanvavio.android.hk591new.ui.house.list.callback;

/**
 * 訂閱新盤消息的結果，附伺服器的提示文字。
 */
public interface SubscribeCallback {
    void onSuccess(String msg);

    void onFailure(String msg);
}
