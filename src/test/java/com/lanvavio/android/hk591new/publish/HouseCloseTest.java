/*
 * Closes listing 5 as its owner and checks the result on the server. The test signs in with a
 * plain URL read, puts the house on the close screen's intent, picks the second reason and
 * submits. It then polls until the screen finishes and expects RESULT_OK. Finally it looks for the
 * house among the user's closed listings with close reason 2. Sign-in and reading both go through
 * this class's own helpers over the http scheme.
 */
package com.lanvavio.android.hk591new.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.HouseCloseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Managing one's own listings on the server stand-in (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class HouseCloseTest {
    @Test
    public void closingAListingTakesItOffline() {
        String token = signIn("owner01", "pass1234");
        House house = new House();
        house.setHouseCode("5");
        Intent intent = new Intent(BaseApplication.getInstance(), HouseCloseActivity.class).putExtra("house", house);
        HouseCloseActivity a = Robolectric.buildActivity(HouseCloseActivity.class, intent).setup().get();

        a.findViewById(R.id.close_reason_2).performClick();
        a.findViewById(R.id.submit_btn).performClick();

        // Polls for up to 15 000 ms, at most about 750 rounds. Each round idles the main looper so
        // posted callbacks run, then sleeps 20 ms. A timeout is not reported on its own; the
        // result check after the loop decides the outcome.
        long end = System.currentTimeMillis() + 15_000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONArray closed = read("/Api/User/userWare?status=2&access_token=" + token).optJSONObject("data").optJSONArray("items");
        boolean found = false;
        for (int i = 0; i < closed.length(); i++) {
            JSONObject h = closed.optJSONObject(i);
            // Requires the id and reason 2, matching the close_reason_2 button, on the same item.
            found |= "5".equals(h.optString("id")) && "2".equals(h.optString("close_reason"));
        }
        assertEquals(true, found);
    }

    private static String signIn(String user, String password) {
        JSONObject data = read("/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password).optJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        // Keeps the user on the application before any screen is built, so the close screen finds
        // the signed-in user.
        BaseApplication.getInstance().setUserInfo(info);
        return data.optString("access_token");
    }

    private static JSONObject read(String path) {
        try (InputStream in = new URL("http://www.property-portal.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }

    /**
     * Sleeps 20 ms between polls. An interrupt is turned into a test failure rather than
     * swallowed.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
