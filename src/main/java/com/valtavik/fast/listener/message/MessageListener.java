/*
 * Single-method callback that is handed each android.os.Message to handle.
 */
package com.valtavik.fast.listener.message;

import android.os.Message;

/**
 * Receives the messages sent through an activity's handler (see FastBaseAppCompatActivity).
 */
public interface MessageListener {

    void handleMessage(Message msg);
}
