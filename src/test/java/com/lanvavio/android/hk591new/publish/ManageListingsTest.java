package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseFragment;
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
import java.util.List;
import java.util.TreeSet;

/**
 * Managing one's listings on the server stand-in: the "online" tab lists the user's online
 * listings, and refreshing one brings it up to date there and on screen; its edit button opens
 * the posting form filled with the listing, whose changes are saved and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageListingsTest {

    @Test
    public void theOnlineTabListsTheUsersListingsAndRefreshesOne() {
        String token = Portal.signIn("owner01", "pass1234");
        // As the mine tab's "online" count opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHouseActivity.class).putExtra("position", "1");
        UserHouseActivity screen = Robolectric.buildActivity(UserHouseActivity.class, intent).setup().get();
        ListView list = onlineList(screen);
        waitFor(() -> list.getAdapter() != null && !titles(list).isEmpty());

        TreeSet<String> online = new TreeSet<>();
        JSONArray items = Portal.get("/Api/User/userWare?status=1&access_token=" + token).optJSONObject("data").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) online.add(items.optJSONObject(i).optString("title"));
        assertEquals(online, new TreeSet<>(titles(list)));

        View row = row(list, "西環海景兩房");
        String before = ((TextView) row.findViewById(R.id.opttime)).getText().toString();
        row.findViewById(R.id.btn_opt_to_refresh).performClick();
        waitFor(() -> "更新物件成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row(list, "西環海景兩房") != null
                && !before.contentEquals(((TextView) row(list, "西環海景兩房").findViewById(R.id.opttime)).getText()));
        assertNotEquals("", ((TextView) row(list, "西環海景兩房").findViewById(R.id.opttime)).getText().toString());
    }

    @Test
    public void aListingIsModifiedFromTheManager() {
        String token = Portal.signIn("owner01", "pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHouseActivity.class).putExtra("position", "1");
        ActivityController<UserHouseActivity> manager = Robolectric.buildActivity(UserHouseActivity.class, intent).setup();
        ListView list = onlineList(manager.get());
        waitFor(() -> row(list, "灣仔開放式單位") != null);

        row(list, "灣仔開放式單位").findViewById(R.id.btn_opt_to_mdy).performClick();
        Intent edit = shadowOf(manager.get()).getNextStartedActivity();
        assertEquals(HousePublishActivity.class.getName(), edit.getComponent().getClassName());
        HousePublishActivity form = Robolectric.buildActivity(HousePublishActivity.class, edit).setup().get();
        EditText title = form.findViewById(R.id.input_title);
        waitFor(() -> "灣仔開放式單位".contentEquals(title.getText()));
        assertEquals("香港島灣仔", ((TextView) form.findViewById(R.id.input_district_text)).getText().toString());

        ((EditText) form.findViewById(R.id.input_price)).setText("16800");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONObject saved = null;
        JSONArray items = Portal.get("/Api/User/userWare?status=1&access_token=" + token).optJSONObject("data").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if ("灣仔開放式單位".equals(items.optJSONObject(i).optString("title"))) saved = items.optJSONObject(i);
        }
        assertEquals("16800", saved.optString("price"));
        assertEquals("16", saved.optString("did"));
        shadowOf(manager.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        manager.pause().resume();
        waitFor(() -> row(list, "灣仔開放式單位") != null
                && "16800".contentEquals(((TextView) row(list, "灣仔開放式單位").findViewById(R.id.price)).getText()));
    }

    private static ListView onlineList(UserHouseActivity screen) {
        final ListView[] found = new ListView[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserHouseFragment && "1".equals(f.getArguments().getString("indexId")) && f.getView() != null) {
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
            if (v.findViewById(R.id.title) != null) titles.add(((TextView) v.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v.findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) return v;
        }
        return null;
    }
}
