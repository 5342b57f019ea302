/*
 * Signs a user in for the payment tests and reads JSON from the server. signIn calls doLogin
 * through the app's own HTTP client, so the session cookie lands in that client's cookie jar. It
 * then puts a UserInfo2 holding the returned id and token on the application, where the screens
 * under test read it. read instead opens a path with a plain URL connection and parses the body as
 * JSON.
 */
package com.lanvavio.android.hk591new.pay;

import static com.lanvavio.android.hk591new.Waiting.waitFor;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Signing in on the server stand-in (stubs/server must run). */
final class PayServer {
    private PayServer() {
    }

    /**
     * Signs in through the stand-in's doLogin with the app's own client (whose cookie jar keeps the
     * session cookie) and keeps the user as the app does; gives the token.
     */
    static String signIn(String user, String password) {
        String url = "https://www.property-portal.example/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password;
        // A one-slot array lets the lambda hand the body back. join guarantees the write is
        // visible before the body is parsed.
        String[] answer = {""};
        // The client's blocking calls run off the main thread, as the app's do.
        Thread login = new Thread(() -> answer[0] = HttpRequestManager.getInstance().get(url));
        JSONObject data;
        try {
            login.start();
            login.join();
            data = new JSONObject(answer[0]).optJSONObject("data");
        } catch (Exception e) {
            // Any failure is reported as the server not running, including a failed request or a
            // body that cannot be parsed.
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);
        return data.optString("access_token");
    }

    /**
     * Fetches the path from the server over a plain connection, not the app's client, so no
     * session cookie is sent.
     */
    static JSONObject read(String path) {
        try (InputStream in = new URL("https://www.property-portal.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}
