/*
 * Helpers shared by the message tests, each working through waitFor where it must wait. signIn
 * posts the login form, then stores a fresh UserInfo2 on the application that carries only the
 * returned access token. appChatConnected waits for the application's own chat connection. rowOf
 * finds a messages-list row by its title, and layOut gives a view a fixed phone-sized layout so
 * that lists create their rows.
 */
package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.Waiting.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import org.json.JSONObject;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Signing in to the server stand-in, the app's chat connection and laying screens out, for the message tests. */
public final class MessageTests {
    private MessageTests() {
    }

    /** Signs the seed's tenant01 in, as the login screen leaves the application. */
    static void signIn() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("user_username", "tenant01");
        params.put("user_pwd", "pass1234");
        // The reply callback may run on another thread; the AtomicReference makes its value
        // visible here, and the wait ends once it is set.
        AtomicReference<String> reply = new AtomicReference<>();
        HttpRequestManager.getInstance().post(ApiUrls.loginUrl, params, reply::set);
        waitFor(() -> reply.get() != null);
        UserInfo2 user = new UserInfo2();
        // Only data.access_token is taken from the reply; if that path is missing, a JSONException
        // is thrown to the calling test.
        user.setAccessToken(new JSONObject(reply.get()).getJSONObject("data").getString("access_token"));
        BaseApplication.getInstance().setUserInfo(user);
    }

    /**
     * Waits until the chat connection that the application starts on creation is made (a visitor's
     * chat id is "g" and the device id), so that it doesn't land between a test's own connections.
     */
    public static void appChatConnected() {
        // String.valueOf turns a null user id into "null", so polling before any connection exists
        // doesn't throw, and "null" never matches the "g" prefix.
        waitFor(() -> String.valueOf(RongIMClient.getInstance().getCurrentUserId()).startsWith("g"));
    }

    /** The position of the messages list's row with the title, -1 when there is none. */
    static int rowOf(ListView rows, String title) {
        // Rows are built with a null convertView and matched on an exact text1 title, and the
        // first match wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) return i;
        }
        return -1;
    }

    /** Lays a view out on a phone-sized screen, so that lists bind their rows. */
    static void layOut(View view) {
        // EXACTLY specs force a 1080 × 1920 px size regardless of the view's layout params, and
        // layout() then places the view, which makes list views create child views for the rows
        // that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
