/*
 * Sends a form post and gets through the HttpRequestManager singleton to a live server, and waits
 * for each callback by spinning the main looper. The Config annotation runs the plain Application
 * in place of the app's own class, and Conscrypt is turned off so TLS uses the JVM's default
 * provider. post and await together turn the callback API into a blocking call for the tests.
 */
package com.lanvavio.android.hk591new.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The client against the server stand-in (stubs/server/run.sh start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpRequestManagerTest {

    /**
     * Both tests use this address: post sends its form to it, and the second test calls the
     * blocking get on it.
     */
    private static final String SMS_URL = "https://www.property-portal.example/Api/User/sendSmsCheckMobile?device=android";

    /**
     * Polls for up to 20000 ms and idles the main looper each round so that callbacks posted there
     * can run; returns null if nothing arrived in time.
     */
    private static String await(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 20 ms sleep gives the network thread time to work between idles.
            Thread.sleep(20);
        }
        return result.get();
    }

    private static String post(String mobile) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        AtomicReference<String> result = new AtomicReference<>();
        HttpRequestManager.getInstance().post(SMS_URL, params, body -> {
            // The callback checks that it runs on the main looper, which is what the test name
            // promises.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            result.set(body);
        });
        return await(result);
    }

    @Test
    public void postSendsTheFormAndDeliversTheReplyOnTheMainThread() throws Exception {
        // The status field is "1" for an accepted mobile such as 91234567 and "0" for the
        // two-digit 12.
        assertEquals("1", new JSONObject(post("91234567")).getString("status"));
        // the server reads the posted mobile: a malformed one is refused
        assertEquals("0", new JSONObject(post("12")).getString("status"));
    }

    @Test
    public void errorStatusAndBlockingCallOnTheMainThreadGiveEmptyText() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // An unknown path gives an error status; the callback then gets the empty string, not
        // null, so await returns it.
        HttpRequestManager.getInstance().get("https://www.property-portal.example/Api/NoSuch/path?device=android", result::set);
        assertEquals("", await(result));
        // The test runs on Robolectric's main thread, and the blocking get called there returns
        // the empty string even for a valid address.
        assertEquals("", HttpRequestManager.getInstance().get(SMS_URL));
    }
}
