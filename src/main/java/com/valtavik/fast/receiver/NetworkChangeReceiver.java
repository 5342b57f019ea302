/*
 * Broadcast receiver that turns each connectivity broadcast into one onNetworkChanged(boolean)
 * call for subclasses to override.
 */
package com.valtavik.fast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Told of connectivity changes while its activity is in the foreground (the activity registers
 * it in onResume with getIntentFilter and unregisters it in onPause).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and no active network both read as disconnected; connected needs
            // an active network that reports isConnected.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            onNetworkChanged(info != null && info.isConnected());
        }
    }

    /** Override to react; the default does nothing. */
    public void onNetworkChanged(boolean connected) {
    }

    public IntentFilter getIntentFilter() {
        // Builds a new filter on each call, matching the one action onReceive handles.
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }
}
