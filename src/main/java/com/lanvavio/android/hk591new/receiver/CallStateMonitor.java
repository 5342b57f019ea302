/*
 * Owns at most one PhoneReceiver, registered on the given context for phone-state broadcasts.
 * start() and stop() can each be called repeatedly without registering twice or unregistering
 * twice.
 */
package com.lanvavio.android.hk591new.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Follows the calls that a page starts: between start() and stop() a PhoneReceiver is registered
 * and passes each call state to the listener.
 */
public class CallStateMonitor {
    private final Context context;
    private PhoneReceiver.OnCallStateChangedListener listener;
    private PhoneReceiver receiver;

    public CallStateMonitor(Context context) {
        this.context = context;
    }

    public void setListener(PhoneReceiver.OnCallStateChangedListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (receiver == null) {
            // The listener is captured when the receiver is made, so setListener must come before
            // start(). A later setListener only takes effect after stop() and a new start().
            receiver = new PhoneReceiver(listener);
            context.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
