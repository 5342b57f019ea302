/*
 * An IMKit receive hook that passes each incoming message to two places: a broadcast limited to
 * this app and RongSession's registered chat list screens.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.Intent;

import com.lanvavio.android.hk591new.base.BaseApplication;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * On each chat message received: the messages tab and MessageActivity refresh (broadcast
 * "com.house.MESSAGE_ACTION") and an open chat list redraws its empty state. Returns false so the
 * client goes on with its own handling.
 */
public class SealOnReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int left) {
        BaseApplication app = BaseApplication.getInstance();
        // When no application instance is set, the broadcast is skipped, but the chat list screens
        // are still told.
        if (app != null) {
            Intent intent = new Intent("com.house.MESSAGE_ACTION");
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(app.getPackageName());
            app.sendBroadcast(intent);
        }
        RongSession.getInstance().notifyMessageReceived();
        return false;
    }
}
