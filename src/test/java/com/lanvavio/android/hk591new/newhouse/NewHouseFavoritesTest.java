/*
 * Checks a favourite new home from end to end. signIn logs in over HTTP on a worker thread and
 * stores the returned id and token in the application. Next the favourite icon on the home's page
 * is tapped, and a fresh favourites screen must list the home and open it again. Sign-in comes
 * first so the later screens open as that user.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.favorites.view.FavoritesActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user's favourite new home (stubs/server must run): kept from its page, listed under 我的收藏, opened again. */
@RunWith(RobolectricTestRunner.class)
public class NewHouseFavoritesTest {

    @Test
    public void favouredHomeIsListedAndOpensAgain() throws Exception {
        signIn("tenant01", "pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHouseDetailActivity.class).putExtra("id", "502");
        NewHouseDetailActivity detail = Robolectric.buildActivity(NewHouseDetailActivity.class, intent).setup().get();
        // Loaded, its loading layer gone: a copy that an earlier test left cached shows first, and
        // the network copy that follows sets the icon again.
        Screens.waitFor(() -> detail.findViewById(R.id.loading_layout_nh).getVisibility() == View.GONE
                && Screens.text(detail, "沙田大圍路20號") != null, detail);
        ImageView favourite = detail.findViewById(2131297103);
        // The click sends the favourite request, and the icon changes only after the server
        // answers, so the next wait polls the drawable.
        favourite.performClick();
        // The icon turns to the favourite one once the server has kept it.
        Screens.waitFor(() -> {
            int icon = shadowOf(favourite.getDrawable()).getCreatedFromResId();
            // getCreatedFromResId tells which resource the current drawable was loaded from.
            // Either of two drawable resources counts as the favourite icon.
            return icon == 2131231325 || icon == 2131231323;
        });

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // The new-house tab must be chosen before the home's name can be found in the list.
        favorites.findViewById(R.id.tv_fav_new_house).performClick();
        Screens.tap(favorites, "沙田峰景");
        assertEquals("502", Screens.next(favorites, NewHouseDetailActivity.class).getIntent().getExtras().getString("id"));
    }

    private static void signIn(String user, String password) throws Exception {
        String url = "https://www.property-portal.example/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password;
        // A one-element array lets the lambda store the reply, since a lambda may only capture
        // effectively final locals.
        String[] answer = {""};
        // The client's blocking calls run off the main thread, as the app's do.
        Thread login = new Thread(() -> answer[0] = HttpRequestManager.getInstance().get(url));
        login.start();
        // join blocks until the worker ends, so answer[0] holds the reply before it is parsed.
        login.join();
        JSONObject data = new JSONObject(answer[0]).getJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        // optString does not throw when a key is missing, so a reply without user_id or
        // access_token still completes sign-in.
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);
    }
}
