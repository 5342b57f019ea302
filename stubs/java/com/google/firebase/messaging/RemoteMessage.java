/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage), which
 * no registry here serves: the data pairs of one push.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String messageId;

    public RemoteMessage(Map<String, String> data, String messageId) {
        this.data = data;
        this.messageId = messageId;
    }

    /** Every string extra of the bundle is one data pair. */
    public static RemoteMessage fromBundle(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    // Keys beginning with google. stay in the data here; Firebase's getData leaves
                    // such reserved keys out.
                    data.put(key, (String) value);
                }
            }
        }
        return new RemoteMessage(data, data.get("google.message_id"));
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
