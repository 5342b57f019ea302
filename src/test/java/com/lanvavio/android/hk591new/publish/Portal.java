/*
 * Sends test requests to the server through the app's own HttpRequestManager on a worker thread
 * and parses each answer as a JSON object. signIn stores the login answer as the app's UserInfo2
 * on BaseApplication, so screens built afterwards act as that user. waitFor is the shared way the
 * tests pump the main looper until the app catches up.
 */
package com.lanvavio.android.hk591new.publish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import org.json.JSONObject;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the publish tests read from the server stand-in (stubs/server must run), and waiting for its answers. */
final class Portal {
    static final String HOST = "https://www.property-portal.example";

    private Portal() {
    }

    /** Signs the user in on the stand-in and keeps the session as the app does; returns the token. */
    static String signIn(String user, String password) {
        // Login goes through a GET with the credentials in the query string, and the user fields
        // are read from "data".
        JSONObject data = get("/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password).optJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        info.setMobile(data.optString("mobile"));
        info.setRole(data.optString("role"));
        info.setIsAgentInfo(data.optString("is_agentInfo"));
        BaseApplication.getInstance().setUserInfo(info);
        return data.optString("access_token");
    }

    static JSONObject get(String path) {
        return call(() -> HttpRequestManager.getInstance().get(HOST + path));
    }

    static JSONObject post(String path, Map<String, String> params) {
        return call(() -> HttpRequestManager.getInstance().post(HOST + path, params));
    }

    /** A request through the app's own client, off the main thread as the app makes it. */
    private static JSONObject call(Supplier<String> request) {
        AtomicReference<String> body = new AtomicReference<>("");
        // The request runs on its own thread, and the AtomicReference makes the body it writes
        // visible to the waiting test thread.
        Thread thread = new Thread(() -> body.set(request.get()));
        thread.start();
        try {
            // Waits at most 15 seconds; any failure in the wait or the parse is rethrown as an
            // AssertionError carrying the body as read.
            thread.join(15_000);
            return new JSONObject(body.get());
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start): " + body.get(), e);
        }
    }

    /** Runs the main looper, its clock too, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds of wall time, and the condition is tested before any pumping, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the looper clock 50 ms ahead and runs the tasks that fall due, and the
            // real sleep lets background threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
