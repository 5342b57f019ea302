/*
 * Checks that one login is shared across screens. The test signs in on the password login screen
 * and opens MainActivity's user centre tab. It compares the name, the listing badge and the points
 * there with what the server reports for the same access token. It then signs out through the
 * confirm dialog and starts a fresh MainActivity, which must show a guest. The steps must run in
 * this order, because each one reads the BaseApplication session the step before left behind.
 */
package com.lanvavio.android.hk591new.base;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The login state as the screens share it, against the server stand-in: signed in on the login
 * screen, the user centre tab shows the account and its data; signed out there, the app forgets
 * the account, so the next main screen shows a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    /**
     * Asks the user centre endpoint directly with the session's token, so the screen is compared
     * with the server's current numbers, not fixed ones. getJSONObject throws if data is missing,
     * and that failure is reported as an AssertionError.
     */
    private static JSONObject userCentre(String token) {
        try (InputStream in = new URL("https://www.property-portal.example/Api/User/iHouseNew?access_token=" + token).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }

    /**
     * Builds and resumes MainActivity, taps the user centre tab, then idles the main looper so the
     * tab's posted work has run before the caller reads any views.
     */
    private static ActivityController<MainActivity> openMineTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tab_i_house).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void theLoginScreensAccountShowsOnTheUserCentreUntilItSignsOut() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("92345678");
        ((EditText) login.findViewById(R.id.et_pass_word)).setText("pass1234");
        login.findViewById(R.id.btn_user_login).performClick();
        // isFinishing becomes true once the login screen closes after a handled reply, so the
        // session is stored before the main screen opens.
        waitFor(login::isFinishing);

        ActivityController<MainActivity> c = openMineTab();
        MainActivity main = c.get();
        TextView name = main.findViewById(R.id.tv_name);
        assertEquals("李美玲 [業主]", name.getText().toString());
        // the user centre's data for the same session: owner01's open listings and balance, as
        // the server counts them now (other tests post and pay as owner01)
        JSONObject centre = userCentre(BaseApplication.getInstance().getUserInfo().getAccessToken());
        TextView open = main.findViewById(R.id.txt_badge_one);
        // The badge is filled when the user centre request returns, so the test polls until the
        // badge is visible and matches house_open instead of asserting at once.
        waitFor(() -> open.getVisibility() == View.VISIBLE && centre.optString("house_open").contentEquals(open.getText()));
        // Points show as user_money followed by 點; a user_money of 120 would read 120點.
        assertEquals(centre.optString("user_money") + "點", ((TextView) main.findViewById(R.id.points)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logout).getVisibility());

        main.findViewById(R.id.btn_logout).performClick();
        // The sign-out button asks for confirmation first; only a click on the latest dialog's
        // positive button signs out.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "請登錄".contentEquals(name.getText()));
        assertFalse(BaseApplication.getInstance().isLogin());
        assertEquals(View.GONE, main.findViewById(R.id.ll_logout).getVisibility());
        // Releases the first main screen before the next one is built.
        c.destroy();

        // the next start tries the kept account again: none is left
        ActivityController<MainActivity> again = openMineTab();
        TextView guest = again.get().findViewById(R.id.tv_name);
        // Fifty rounds of idling plus 20 ms sleeps give about a second for any restore of a kept
        // account to finish and post back. A fixed wait is used because success here means nothing
        // changes, so there is no condition to wait for.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals("請登錄", guest.getText().toString());
        // After sign-out the token may be either null or empty; both count as no session.
        assertTrue(BaseApplication.getInstance().getUserInfo().getAccessToken() == null
                || BaseApplication.getInstance().getUserInfo().getAccessToken().isEmpty());
        again.destroy();
    }
}
