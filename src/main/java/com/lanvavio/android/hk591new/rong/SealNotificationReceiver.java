package com.lanvavio.android.hk591new.rong;

import android.content.Context;
import android.text.TextUtils;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class SealNotificationReceiver extends PushMessageReceiver {



    /**
     * Records the push event only when the notification carries a push id, and shows the app's
     * own chat notice, so it returns true either way.
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        if (!TextUtils.isEmpty(message.getPushId())) {
            RongPushClient.recordNotificationEvent(message.getPushId());
        }
        RongSession.getInstance().showNotification(context, message.getPushContent());
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        if (!TextUtils.isEmpty(message.getPushId())) {
            RongPushClient.recordNotificationEvent(message.getPushId());
        }
        return true;
    }


}
