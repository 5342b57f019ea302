/*
 * Stand-in for the RongCloud push SDK (io.rong.push.RongPushClient): records the push events that
 * the app reports (in RECORDED, in order); nothing is sent anywhere.
 */
package io.rong.push;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongPushClient {

    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void recordNotificationEvent(String pushId) {
        RECORDED.add(pushId);
    }
}
