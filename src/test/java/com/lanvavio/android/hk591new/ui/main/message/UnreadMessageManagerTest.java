/*
 * Logs a user in with a direct request and stores only the returned access token on a new
 * UserInfo2. The test then checks that UnreadMessageManager's total is the server's unread count
 * plus a saved subscription count plus the chat client's unread count. The chat count is read
 * once, after the chat connection is made, and each assertion follows a finished fetch. Signing
 * out and fetching again shows that only the server's part drops away.
 */
package com.lanvavio.android.hk591new.ui.main.message;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static com.lanvavio.android.hk591new.message.MessageTests.appChatConnected;
import static org.junit.Assert.assertEquals;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import org.json.JSONObject;
import io.rong.imlib.RongIMClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The message badge count against the server stand-in (stubs/server/run.sh start): the seed
 * gives tenant01 two unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadMessageManagerTest {

    /**
     * fetchUnread reports its end through the callback, and the flag turns that into a condition
     * waitFor can poll.
     */
    private static void fetch(UnreadMessageManager manager) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        manager.fetchUnread(() -> done.set(true));
        waitFor(done::get);
    }

    @Test
    public void badgeCountsTheServersUnreadMessagesAndTheSubscriptions() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("user_username", "tenant01");
        params.put("user_pwd", "pass1234");
        AtomicReference<String> reply = new AtomicReference<>();
        HttpRequestManager.getInstance().post(ApiUrls.loginUrl, params, reply::set);
        waitFor(() -> reply.get() != null);
        UserInfo2 user = new UserInfo2();
        // Only the access token is taken from the login answer's data object; the rest of the user
        // stays empty.
        user.setAccessToken(new JSONObject(reply.get()).getJSONObject("data").getString("access_token"));
        BaseApplication.getInstance().setUserInfo(user);

        UnreadMessageManager manager = UnreadMessageManager.getInstance(BaseApplication.getInstance());
        // chats left unread for the chat user the app connects count too
        appChatConnected();
        // Read once here, so the sums below assume the chat count does not change during the test.
        int chats = RongIMClient.getInstance().getTotalUnreadCount();
        fetch(manager);
        assertEquals(2 + chats, manager.getTotalUnreadCount2());
        manager.saveSubscriptionUnreadCount(3);
        // The 2 from the server plus the 3 just saved give 5.
        assertEquals(5 + chats, manager.getTotalUnreadCount2());

        // signed out there are no server messages; the subscription's count stays until read
        BaseApplication.getInstance().clearUserInfo();
        fetch(manager);
        // The server's part drops to 0, leaving the saved 3 and the chats.
        assertEquals(3 + chats, manager.getTotalUnreadCount2());
    }
}
