package com.lanvavio.android.hk591new.ui.main.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the messages tab; it hands each broadcast on to its listener.
 */
public class MessageBroadcast extends BroadcastReceiver {

    public interface Listener {
        void onReceive(Context context, Intent intent);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }
}
