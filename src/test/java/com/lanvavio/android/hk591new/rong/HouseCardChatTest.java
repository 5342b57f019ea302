/*
 * Sends a RongCloudMessage house card from the visitor u1 to u2 and checks what the agent sees on
 * connecting. The agent should get one com.house.MESSAGE_ACTION broadcast, one more
 * RongPushClient.RECORDED entry and notification 103 opening ChatListActivity. The card should
 * also be the latest message of the first private conversation. The order matters: the agent
 * connects first to drain earlier deliveries, the receiver is registered, the visitor connects to
 * send, and then the agent connects again.
 */
package com.lanvavio.android.hk591new.rong;

import static com.lanvavio.android.hk591new.message.MessageTests.appChatConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.push.RongPushClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * A house card sent from a listing to its agent: the agent, on connecting, gets it in the messages
 * tab (broadcast), as a push notice (SealNotificationReceiver) that opens the chat list, and in the
 * conversation list with the card's fields and the provider's summary line.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HouseCardChatTest {

    @Test
    public void houseCardReachesTheAgent() {
        Context app = RuntimeEnvironment.getApplication();
        appChatConnected();
        RongIM.connect("rc.u2.agent", null); // what earlier tests sent the agent is delivered first
        // Letting the looper run here delivers the earlier messages before the receiver exists, so
        // they are not counted.
        shadowOf(Looper.getMainLooper()).idle();
        final AtomicInteger tabRefreshes = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tabRefreshes.incrementAndGet();
            }
        }, new IntentFilter("com.house.MESSAGE_ACTION"), Context.RECEIVER_NOT_EXPORTED);

        // Switching the connection to the visitor makes the card come from u1, the target the
        // agent's conversation shows below.
        RongIM.connect("rc.u1.visitor", null);
        // The baseline is taken after earlier deliveries, so the check below counts only this
        // card's push.
        int recorded = RongPushClient.RECORDED.size();
        // The card goes to target "u2" as a private message; the last constructor argument, null,
        // is the note that is later read back as null.
        Message card = Message.obtain("u2", Conversation.ConversationType.PRIVATE,
                new RongCloudMessage("H100", "Sunny flat", "Mong Kok", "12000", "元/月", "http://img.example/1.jpg",
                        "http://www.example/h/100", null));
        final AtomicInteger sent = new AtomicInteger();
        RongIM.getInstance().sendMessage(card, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                sent.incrementAndGet();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
        // Checked straight after the call, so onSuccess has to run before sendMessage returns.
        assertEquals(1, sent.get());

        RongIM.connect("rc.u2.agent", null);
        // Delivery, the broadcast and the notification happen in work posted to the main looper,
        // which this idle runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one refresh for one card; a second broadcast for the same message would fail
        // here.
        assertEquals(1, tabRefreshes.get());
        assertEquals(recorded + 1, RongPushClient.RECORDED.size());
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
        assertEquals(ChatListActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        List<Conversation> conversations = RongIM.getInstance().getConversationList(Conversation.ConversationType.PRIVATE);
        assertNotNull(conversations);
        // The first conversation must be the one with u1 and hold this single unread card.
        assertEquals("u1", conversations.get(0).getTargetId());
        assertEquals(1, conversations.get(0).getUnreadMessageCount());
        RongCloudMessage received = (RongCloudMessage) conversations.get(0).getLatestMessage();
        assertEquals("H100", received.getHouseCode());
        assertEquals("Mong Kok", received.getArea());
        assertEquals("元/月", received.getPriceUnit());
        assertEquals(null, received.getNote());
        // The provider's summary line must include the card's title.
        assertTrue(new RongCloudMessageProvider().getContentSummary(received).toString().contains("Sunny flat"));
    }
}
