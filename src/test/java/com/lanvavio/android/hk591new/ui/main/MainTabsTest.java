/*
 * Exercises MainActivity's tab bar, unread badge, update prompt, back-key quit question and
 * viewed-house upload against the test server. Every screen is built through open, which records
 * its controller so closeScreens can destroy any screen still alive after each test. Several tests
 * rely on state that outlives one screen, such as the remembered tab, the signed-in user held by
 * BaseApplication and the local viewed-house database, and build a second screen or change
 * lifecycle to see it. Waits on background replies go through the shared Waiting.waitFor.
 */
package com.lanvavio.android.hk591new.ui.main;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseDetailDatabase;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The main screen and its four tabs, against the server stand-in: switching tabs and coming back
 * to the last one, the message badge, the update prompt, the back key's quit question and the
 * upload of the houses viewed on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Holds the controllers of every screen built in the current test, in build order. JUnit
     * creates a new instance for each test, so the list starts empty.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        return c;
    }

    @After
    public void closeScreens() {
        // the tab fragments are shared instances that a destroyed screen lets go
        for (ActivityController<MainActivity> c : opened) {
            // Screens that a test already destroyed are skipped.
            if (!c.get().isDestroyed()) c.destroy();
        }
    }

    @Test
    public void aTappedTabShowsItsPageAndTheNextStartOpensOnIt() {
        MainActivity main = open().get();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // A first start opens on the home page at pager index 0.
        assertEquals(0, pager.getCurrentItem());

        RadioButton more = main.findViewById(R.id.tab_more);
        more.performClick();
        // The more tab maps to page 3, the last of the four.
        assertEquals(3, pager.getCurrentItem());
        int pressed = main.getResources().getColor(R.color.main_bab_color_pressed);
        // The selected tab takes the pressed color, and the home tab keeps the normal one.
        assertEquals(pressed, more.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.main_bab_color_normal),
                ((RadioButton) main.findViewById(R.id.tab_home)).getCurrentTextColor());
        // The first screen is taken fully down through pause, stop and destroy before a second
        // screen is built. That second screen must then open on page 3 with the more tab pressed.
        opened.get(0).pause().stop().destroy();

        MainActivity again = open().get();
        assertEquals(3, ((ViewPager) again.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertEquals(pressed, ((RadioButton) again.findViewById(R.id.tab_more)).getCurrentTextColor());
        again.findViewById(R.id.tab_message).performClick();
        // The message tab maps to page 1.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void theMessageTabBadgeShowsTheUnreadCount() {
        Map<String, String> params = new HashMap<>();
        params.put("user_username", "tenant01");
        params.put("user_pwd", "pass1234");
        AtomicReference<String> reply = new AtomicReference<>();
        // Logs in with a seeded tenant account through the app's own request manager. The reply
        // body arrives on a callback, so the wait holds until it is set.
        HttpRequestManager.getInstance().post(ApiUrls.loginUrl, params, reply::set);
        waitFor(() -> reply.get() != null);
        UserInfo2 user = new UserInfo2();
        try {
            user.setAccessToken(new JSONObject(reply.get()).getJSONObject("data").getString("access_token"));
        } catch (Exception e) {
            throw new AssertionError(reply.get(), e);
        }
        // Only the access token is set on the user before it is stored as the signed-in user.
        BaseApplication.getInstance().setUserInfo(user);
        // The chat unread count is read before the screen opens, because it decides below whether
        // the badge can be expected to hide.
        int chats = RongIMClient.getInstance().getTotalUnreadCount();

        MainActivity main = open().get();
        View badge = main.findViewById(R.id.cp_mark_tab_message);
        // the seed gives tenant01 two unread messages
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        // signed out, with no chat left unread, the badge goes
        BaseApplication.getInstance().clearUserInfo();
        // The badge is only expected to go when no chat is unread, so otherwise this part is
        // skipped. Pausing and resuming makes the screen check again after the sign-out.
        if (chats == 0) {
            opened.get(0).pause().resume();
            waitFor(() -> badge.getVisibility() == View.GONE);
        }
    }

    @Test
    public void anOlderInstalledVersionIsAskedToUpdateOnce() throws Exception {
        // the seed's latest version is 1: this build says it is 0
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanvavio.android.hk591new").versionCode = 0;
        // open records the controller, so closeScreens destroys this screen after the test.
        open();
        // The prompt shows after the version request returns, so the latest dialog is polled until
        // it is a showing AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("發現新版本", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        // the same server version does not ask again
        open();
        // No signal marks that the second screen finished its check. The looper is therefore run
        // for about a second (50 passes with 20 ms sleeps), and the latest dialog must still be
        // the first prompt.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity main = open().get();
        // The screen receives the whole back-key press, down and then up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button closes the question and keeps the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        // The second press sends only the down event before the latest dialog's positive button is
        // clicked. The screen must then be finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void housesViewedOnTheDeviceAreUploadedWhenTheScreenStops() {
        ActivityController<MainActivity> c = open();
        // what the detail screens keep of the houses they showed
        HouseDetailDatabase viewed = new HouseDetailDatabase(RuntimeEnvironment.getApplication());
        // Two ids are stored, so the upload has houses to send. The database object is passed to
        // its own addHouse and loadHouses calls as they require.
        viewed.addHouse(viewed, "R1");
        viewed.addHouse(viewed, "S6");
        // Only pause and stop run here, which must be enough to send the upload. destroy is left
        // to closeScreens.
        c.pause().stop();
        // the local list is cleared once the server took it
        waitFor(() -> viewed.loadHouses(viewed).isEmpty());
    }
}
