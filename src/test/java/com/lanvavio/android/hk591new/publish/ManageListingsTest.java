package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Managing one's listings on the server stand-in: the "online" tab lists the user's online
 * listings, and refreshing one brings it up to date there and on screen.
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
