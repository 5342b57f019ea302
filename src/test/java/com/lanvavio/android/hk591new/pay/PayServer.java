package com.lanvavio.android.hk591new.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Signing in on the server stand-in (stubs/server must run) and waiting for its answers. */
final class PayServer {
    private PayServer() {
    }

    /** Runs the main looper until the condition holds (answers arrive on background threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through the stand-in's doLogin and keeps the session as the app does; gives the token. */
    static String signIn(String user, String password) {
        JSONObject data = read("/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password).optJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);
        return data.optString("access_token");
    }

    static JSONObject read(String path) {
        try (InputStream in = new URL("https://www.property-portal.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}
