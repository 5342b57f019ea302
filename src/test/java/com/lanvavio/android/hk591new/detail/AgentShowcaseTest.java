/*
 * Prepares an agent on a running backend over plain HTTP, then drives the listing picker screen
 * that the ad slots screen would open. Logging in gives the token that both the raw requests and
 * the app's stored user info carry. Listing 3 is closed first, which is what puts it in the closed
 * tab. The test polls the main looper until the closed tab's list has rows, picks the first row,
 * waits for the screen to finish with its result, and reads the slot list back over HTTP to see
 * the listing placed.
 */
package com.lanvavio.android.hk591new.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.fragment.AgentHouseFragment;
import com.lanvavio.android.hk591new.model.HouseRecord;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.AgentHouseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** An agent puts one of their closed listings in an ad slot (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class AgentShowcaseTest {
    /**
     * Paths passed to read() are appended to this exactly as they are, query strings included.
     */
    private static final String HOST = "http://www.property-portal.example";

    @Test
    public void closedListingChosenForASlotStandsInIt() throws Exception {
        JSONObject agent = read("/Api/User/doLogin?user_username=agent01&user_pwd=pass1234").optJSONObject("data");
        String token = agent.optString("access_token");
        // Closing listing 3 before the screen opens is what makes it appear in the closed tab.
        read("/Api/User/closeHouse?houseId=3&closeReasonBy=1&access_token=" + token);
        UserInfo2 info = new UserInfo2();
        info.setUserId(agent.optString("user_id"));
        info.setAccessToken(token);
        // Stored on the application before the activity is built, so the screen opens as the
        // logged-in agent.
        BaseApplication.getInstance().setUserInfo(info);

        // The extras the ad slots screen puts when an empty slot's "choose a listing" is tapped.
        HouseRecord slot = new HouseRecord();
        // The slot id 3-1 is what the slot list reports at position 0 at the end.
        slot.setId("3-1");
        Bundle extras = new Bundle();
        extras.putSerializable("agentAds", slot);
        extras.putString("isReplace", "0");
        extras.putString("channelId", "1");
        AgentHouseActivity a = Robolectric.buildActivity(AgentHouseActivity.class,
                new Intent(BaseApplication.getInstance(), AgentHouseActivity.class).putExtras(extras)).setup().get();

        // The "closed" tab lists the agent's closed rentals.
        ListView list = null;
        long end = System.currentTimeMillis() + 15_000;
        // Loops until the tab's list has rows beyond its footers or 15 seconds pass. Each pass
        // runs posted main-thread work, sleeps to let responses arrive and scans the fragments
        // again, since the tab fragment and its view appear only later.
        while ((list == null || list.getAdapter() == null || list.getCount() == list.getFooterViewsCount())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // indexId 0 selects the closed tab; a fragment that has no view yet is skipped.
                if (f instanceof AgentHouseFragment && "0".equals(((AgentHouseFragment) f).indexId) && f.getView() != null) {
                    list = f.getView().findViewById(R.id.agentHouseList);
                }
            }
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("旺角三房大單位", ((TextView) row.findViewById(R.id.agentHouseTitle)).getText().toString());

        list.performItemClick(row, 0, 0);
        end = System.currentTimeMillis() + 15_000;
        // Picking a row finishes the screen only later, so the loop idles until isFinishing turns
        // true.
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("house_id"));

        // The ad slots screen now shows the listing in slot 1.
        JSONObject first = read("/Api/Stand/standList?type=1&access_token=" + token)
                .optJSONObject("data").optJSONArray("items").optJSONObject(0);
        assertEquals("3-1", first.optString("id"));
        assertEquals("2", first.optString("ad_type"));
    }

    private static JSONObject read(String path) {
        try (InputStream in = new URL(HOST + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any connection or JSON failure becomes an AssertionError carrying the cause and the
            // start hint, so the test fails instead of throwing an error.
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}
