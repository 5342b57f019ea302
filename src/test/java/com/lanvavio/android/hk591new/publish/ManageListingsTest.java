/*
 * Drives the listing manager screen against the test server and checks what it shows against the
 * server's own answers. Each test signs in through Portal first, so the session is in the app
 * before a screen loads, then builds the manager with a "position" extra that picks the tab.
 * tabList finds that tab's list by the fragment's "indexId" argument, and titles and row read rows
 * by having the adapter build them afresh. Screens that row buttons start are not launched by
 * Robolectric, so the tests take the recorded intent and build the next screen from it. Results
 * are then read back through userWare with a status filter.
 */
package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseFragment;
import com.lanvavio.android.hk591new.ui.HouseDealActivity;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Managing one's listings on the server stand-in: the "all" tab lists every listing of the user
 * with its worded buttons; the "online" tab lists the user's online listings, and refreshing one
 * brings it up to date there and on screen; its edit button opens the posting form filled with
 * the listing, its values named as the form's pickers name them and its contacts, whose changes
 * are saved and listed; its deal button marks it dealt and the deal screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageListingsTest {

    @Test
    public void theAllTabListsEveryListingWithWordedButtons() {
        // The token is only for the direct server queries; the screen uses the session that signIn
        // stored in the app.
        String token = Portal.signIn("owner01", "pass1234");
        // As the mine tab's "all listings" opens it.
        ListView list = listedTab("0");
        // Compared as sets, so row order and repeated titles don't matter; status "" asks for
        // every listing of the user.
        assertEquals(titlesOnServer(token, ""), new TreeSet<>(titles(list)));
        // The explanation view sits two levels above the list, and it must stay hidden once rows
        // are listed.
        assertFalse(((View) list.getParent().getParent()).findViewById(R.id.tv_explain).isShown());
        // Each row is built with a null convert view, so no state carries over from a recycled
        // row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row's buttons, as its status gives them.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.ll_opt)).getChildAt(0);
            for (int b = 0; b < buttons.getChildCount(); b++) {
                String word = ((Button) buttons.getChildAt(b)).getText().toString();
                // Every button label must be one or more Han characters and nothing else; an empty
                // label or one with digits, Latin letters or punctuation fails, and the label
                // becomes the failure message.
                assertTrue(word, word.matches("\\p{IsHan}+"));
            }
        }
    }

    @Test
    public void markingADealClosesTheDealScreen() {
        // Another poster's listing, so owner01's posts stay for the posting tests.
        String token = Portal.signIn("agent01", "pass1234");
        // Posted straight to the server before the screen is built, so the listing is already in
        // the first load of the list.
        Portal.post("/Api/House/doPostData", Map.of("title", "將軍澳成交測試單位", "type", "1", "price", "14000", "access_token", token));
        // Position "1" opens the online tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHouseActivity.class).putExtra("position", "1");
        UserHouseActivity screen = Robolectric.buildActivity(UserHouseActivity.class, intent).setup().get();
        ListView list = tabList(screen, "1");
        // Rows arrive after the screen's own request, so the looper is pumped until the new
        // listing shows.
        waitFor(() -> row(list, "將軍澳成交測試單位") != null);

        row(list, "將軍澳成交測試單位").findViewById(R.id.btn_opt_to_deal).performClick();
        Intent deal = shadowOf(screen).getNextStartedActivity();
        // Building the deal screen from the recorded intent hands it the extras that the row put
        // there.
        HouseDealActivity dealScreen = Robolectric.buildActivity(HouseDealActivity.class, deal).setup().get();
        ((RadioButton) dealScreen.findViewById(R.id.house_deal_by_1)).setChecked(true);
        ((EditText) dealScreen.findViewById(R.id.content)).setText("三日就租出");
        dealScreen.findViewById(R.id.submit_btn).performClick();

        // The screen finishes only after submitting, so this waits on the server round trip.
        waitFor(dealScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dealScreen).getResultCode());
        // Status 3 is queried for the dealt listing, and the check is a plain substring of the
        // whole JSON array.
        JSONArray dealt = Portal.get("/Api/User/userWare?status=3&access_token=" + token).optJSONObject("data").optJSONArray("items");
        assertTrue(dealt.toString().contains("將軍澳成交測試單位"));
    }

    @Test
    public void theOnlineTabListsTheUsersListingsAndRefreshesOne() {
        String token = Portal.signIn("owner01", "pass1234");
        // As the mine tab's "online" count opens it.
        ListView list = listedTab("1");
        // Same comparison as the all tab, restricted to status "1".
        assertEquals(titlesOnServer(token, "1"), new TreeSet<>(titles(list)));

        View row = row(list, "西環海景兩房");
        // The time is kept as a String because the row's views are rebuilt and the old TextView
        // stops being the one shown.
        String before = ((TextView) row.findViewById(R.id.opttime)).getText().toString();
        row.findViewById(R.id.btn_opt_to_refresh).performClick();
        waitFor(() -> "更新物件成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up anew on every pass, since a reload replaces it; the wait ends only
        // when its opttime text differs from before.
        waitFor(() -> row(list, "西環海景兩房") != null
                && !before.contentEquals(((TextView) row(list, "西環海景兩房").findViewById(R.id.opttime)).getText()));
        assertNotEquals("", ((TextView) row(list, "西環海景兩房").findViewById(R.id.opttime)).getText().toString());
    }

    @Test
    public void aListingIsModifiedFromTheManager() {
        String token = Portal.signIn("owner01", "pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHouseActivity.class).putExtra("position", "1");
        // The controller is kept so the manager can be paused and resumed after the edit.
        ActivityController<UserHouseActivity> manager = Robolectric.buildActivity(UserHouseActivity.class, intent).setup();
        ListView list = tabList(manager.get(), "1");
        waitFor(() -> row(list, "灣仔開放式單位") != null);

        row(list, "灣仔開放式單位").findViewById(R.id.btn_opt_to_mdy).performClick();
        Intent edit = shadowOf(manager.get()).getNextStartedActivity();
        assertEquals(HousePublishActivity.class.getName(), edit.getComponent().getClassName());
        HousePublishActivity form = Robolectric.buildActivity(HousePublishActivity.class, edit).setup().get();
        EditText title = form.findViewById(R.id.input_title);
        // The form fills its fields only after loading the listing, so the title is polled until
        // it matches.
        waitFor(() -> "灣仔開放式單位".contentEquals(title.getText()));
        assertEquals("香港島灣仔", ((TextView) form.findViewById(R.id.input_district_text)).getText().toString());

        ((EditText) form.findViewById(R.id.input_price)).setText("16800");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONObject saved = null;
        JSONArray items = Portal.get("/Api/User/userWare?status=1&access_token=" + token).optJSONObject("data").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // If several rows share the title, the last one wins.
            if ("灣仔開放式單位".equals(items.optJSONObject(i).optString("title"))) saved = items.optJSONObject(i);
        }
        assertEquals("16800", saved.optString("price"));
        assertEquals("16", saved.optString("section"));
        // The form's result is handed to the manager as the system would deliver it, and pause
        // then resume run its resume path; only then is the row expected to show the new price.
        shadowOf(manager.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        manager.pause().resume();
        waitFor(() -> row(list, "灣仔開放式單位") != null
                && "16800".contentEquals(((TextView) row(list, "灣仔開放式單位").findViewById(R.id.price)).getText()));
    }

    @Test
    public void theEditFormComesBackWithTheListingsValuesAndContacts() {
        String token = Portal.signIn("owner01", "pass1234");
        // As the posting form sends a 村屋 in 新界 › 沙田 with its chosen contact.
        Map<String, String> form = new HashMap<>(Map.of("title", "沙田村屋兩房", "type", "1", "price", "12000", "purpose", "1",
                "kind", "3", "rid", "3", "did", "49", "room", "2", "hall", "1", "linkrole", "2"));
        // Map.of gives an immutable map and takes at most ten pairs, which the ten fields above
        // use up, so it is copied into a HashMap before the contacts and token are added;
        // linkmanData is a JSON array holding one contact.
        form.put("linkmanData", "[{\"id\":\"\",\"agent_name\":\"陳先生\",\"sex\":\"1\",\"mobile\":\"61234567\",\"email\":\"\","
                + "\"whatsapp\":\"1\",\"check\":\"1\",\"hide_mobile\":\"0\"}]");
        form.put("access_token", token);
        Portal.post("/Api/House/doPostData", form);
        ListView list = listedTab("1");
        waitFor(() -> row(list, "沙田村屋兩房") != null);

        row(list, "沙田村屋兩房").findViewById(R.id.btn_opt_to_mdy).performClick();
        // listedTab hands back only the list, so the manager activity is reached through the
        // list's context.
        Intent edit = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        HousePublishActivity opened = Robolectric.buildActivity(HousePublishActivity.class, edit).setup().get();
        waitFor(() -> "沙田村屋兩房".contentEquals(((EditText) opened.findViewById(R.id.input_title)).getText()));
        // Each code sent comes back as the picker's words: kind 3 reads 村屋, rid 3 with did 49
        // reads 新界沙田/火炭, room 2 and hall 1 read 2室1廳, linkrole 2 reads 業主, and the contact shows
        // as name and mobile joined by a slash with two spaces on each side.
        assertEquals("村屋", text(opened, R.id.type));
        assertEquals("新界沙田/火炭", text(opened, R.id.input_district_text));
        assertEquals("2室1廳", text(opened, R.id.text_2));
        assertEquals("業主", text(opened, R.id.text_17));
        assertEquals("陳先生  /  61234567", text(opened, R.id.input_agent_1));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The manager opened on a tab ("0" all, "1" online), once its list shows rows. */
    private static ListView listedTab(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHouseActivity.class).putExtra("position", tab);
        ListView list = tabList(Robolectric.buildActivity(UserHouseActivity.class, intent).setup().get(), tab);
        // The wait needs an adapter and at least one titled row, so a tab with no listings times
        // out here.
        waitFor(() -> list.getAdapter() != null && !titles(list).isEmpty());
        return list;
    }

    /** The titles of the user's listings of a status ("" all) on the server. */
    private static TreeSet<String> titlesOnServer(String token, String status) {
        TreeSet<String> titles = new TreeSet<>();
        // The status goes into the query as given, so "" sends an empty status parameter.
        JSONArray items = Portal.get("/Api/User/userWare?status=" + status + "&access_token=" + token).optJSONObject("data").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) titles.add(items.optJSONObject(i).optString("title"));
        return titles;
    }

    /** The list of the manager's tab: "0" all, "1" online. */
    private static ListView tabList(UserHouseActivity screen, String tab) {
        // A one-slot array, because the lambda may only capture an effectively final local but has
        // to pass the list out.
        final ListView[] found = new ListView[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // A fragment matches when it is a UserHouseFragment whose "indexId" equals the tab
                // and whose view exists; if several match, the last one found is kept.
                if (f instanceof UserHouseFragment && tab.equals(f.getArguments().getString("indexId")) && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.listview);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Rows that have no title view are skipped.
            if (v.findViewById(R.id.title) != null) titles.add(((TextView) v.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first row whose title matches, or null; the adapter builds a new view on every
     * call, so callers look the row up again after the list changes instead of keeping it.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v.findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) return v;
        }
        return null;
    }
}
