/*
 * Turns the string EXTRA_STATE of a phone-state broadcast into TelephonyManager's int CALL_STATE
 * value and passes it to the listener fixed at construction.
 */
package com.lanvavio.android.hk591new.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hears the phone's call state (android.intent.action.PHONE_STATE) and hands it on as
 * TelephonyManager's numbers: 0 idle, 1 ringing, 2 in a call.
 */
public class PhoneReceiver extends BroadcastReceiver {

    public interface OnCallStateChangedListener {
        void onCallStateChanged(int state);
    }

    private final OnCallStateChangedListener listener;

    public PhoneReceiver(OnCallStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A null listener or a broadcast without the state extra is dropped. So is any state
        // string other than the three known ones, because it falls through every branch below.
        if (listener == null || state == null) {
            return;
        }
        // For example, a broadcast carrying EXTRA_STATE_OFFHOOK reaches the listener as
        // CALL_STATE_OFFHOOK.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE);
        }
    }
}
