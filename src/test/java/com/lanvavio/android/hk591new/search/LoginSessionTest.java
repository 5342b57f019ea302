/*
 * Exercises LoginManager against the user info shared through BaseApplication. The test stores a
 * UserInfo2 with kept credentials, calls autoLogin, and polls the result field that the callback
 * fills. That field is reset to null before every asynchronous call, so each wait sees only that
 * call's answer. Favourite sync is checked through HouseRecordDao, after a favourite has been
 * added directly on the server with the session's token.
 */
package com.lanvavio.android.hk591new.search;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserInfo2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's session: the kept account signs in again on the server stand-in (as the start screen
 * does), the favourites it saved elsewhere come to the device with the sign-in's sync, and a
 * password the server refuses ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    /**
     * Written by each callback and polled by waitFor; if it were not cleared before the next call,
     * the wait would return at once on the previous answer.
     */
    private String result;

    @Test
    public void keptAccountSignsInAndSyncsItsFavourites() {
        BaseApplication app = BaseApplication.getInstance();
        UserInfo2 kept = new UserInfo2();
        kept.setUserName("owner01");
        kept.setPassWord("pass1234");
        app.setUserInfo(kept);
        LoginManager manager = LoginManager.getInstance(app);

        manager.autoLogin(r -> result = r);
        waitFor(() -> result != null);
        UserInfo2 session = app.getUserInfo();
        // Signing in the kept account must produce user id 2 and a non-empty token in the app's
        // user info.
        assertEquals("2", session.getUserId());
        assertFalse(session.getAccessToken().isEmpty());

        // A favourite saved on another device: listing 6 (sale).
        read("/Api/User/optFavorite?opt=add&id=6&houseid=S6&type=2&access_token=" + session.getAccessToken());
        result = null;
        // The favourite was added over HTTP outside the app, so only this sync can bring it into
        // the local database.
        manager.syncFavorites(true, r -> result = r);
        waitFor(() -> result != null);
        House house = new House();
        house.setHouseCode("S6");
        assertTrue(HouseRecordDao.getInstance(app).isFavorite(house));
        // Exactly one favourite for user 2 means the sync added S6 once and brought nothing else.
        assertEquals(1, HouseRecordDao.getInstance(app).countFavorites("2"));

        UserInfo2 wrong = new UserInfo2();
        wrong.setUserName("owner01");
        wrong.setPassWord("not-the-password");
        app.setUserInfo(wrong);
        result = null;
        manager.autoLogin(r -> result = r);
        waitFor(() -> result != null);
        // A refused password must leave no usable token, and null and empty both count as none.
        assertTrue(app.getUserInfo().getAccessToken() == null || app.getUserInfo().getAccessToken().isEmpty());
    }

    private static JSONObject read(String path) {
        // Any failure to connect, read or parse becomes an AssertionError that says the server is
        // not running, instead of a bare IOException.
        try (InputStream in = new URL("http://www.property-portal.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}
