package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.Waiting.waitFor;

import android.view.View;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Signing in to the server stand-in and laying screens out, for the message tests. */
final class MessageTests {
    private MessageTests() {
    }

    /** Signs the seed's tenant01 in, as the login screen leaves the application. */
    static void signIn() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("user_username", "tenant01");
        params.put("user_pwd", "pass1234");
        AtomicReference<String> reply = new AtomicReference<>();
        HttpRequestManager.getInstance().post(ApiUrls.loginUrl, params, reply::set);
        waitFor(() -> reply.get() != null);
        UserInfo2 user = new UserInfo2();
        user.setAccessToken(new JSONObject(reply.get()).getJSONObject("data").getString("access_token"));
        BaseApplication.getInstance().setUserInfo(user);
    }

    /** Lays a view out on a phone-sized screen, so that lists bind their rows. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
