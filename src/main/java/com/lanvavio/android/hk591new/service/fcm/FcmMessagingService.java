/*
 * Firebase calls onMessageReceived for incoming pushes. Only a non-empty data map is forwarded to
 * the PushNotifier singleton, with this service as the Context.
 */
package com.lanvavio.android.hk591new.service.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvavio.android.hk591new.service.fcm.notice.PushNotifier;

/**
 * Receives the app's FCM pushes and hands their data to PushNotifier, which shows the notice.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A push whose data map is empty, such as one carrying only a notification payload, is
        // ignored here.
        if (remoteMessage != null && remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            PushNotifier.getInstance().handlePush(this, remoteMessage.getData());
        }
    }
}
