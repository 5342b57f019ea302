/*
 * Drives UserLoginActivity through open, which types a mobile and password and taps login, then
 * checks the outcome. A good password finishes the screen with RESULT_OK and a logged-in
 * BaseApplication. A wrong one leaves the screen open. A device that is not bound is first sent to
 * VerificationActivity. The verification result is handed back to the login screen by hand,
 * because Robolectric does not deliver results between activities it builds separately.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The password login screen: the account's mobile and password, checked by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private static BaseApplication app() {
        return BaseApplication.getInstance();
    }

    /**
     * Returns straight after the tap; the answer arrives asynchronously, so callers wait on the
     * screen's state.
     */
    private static UserLoginActivity open(String mobile, String password) {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.et_user_name, mobile);
        type(a, R.id.et_pass_word, password);
        a.findViewById(R.id.btn_user_login).performClick();
        return a;
    }

    @Test
    public void theRightPasswordLogsIn() {
        UserLoginActivity a = open("92345678", "pass1234");
        // Waiting for the finish gives the login time to answer and store the user.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(app().isLogin());
        // For 92345678 the server's answer carries the role user name owner01.
        assertEquals("owner01", app().getUserInfo().getRoleUsername());
        assertEquals("李美玲", app().getUserInfo().getRealName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        UserLoginActivity a = open("92345678", "wrong999");
        // The loading dialog closes when the server's answer arrives.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertFalse(app().isLogin());
    }

    @Test
    public void anUnboundDeviceVerifiesTheMobileThenLogsIn() {
        // For 95678901 the server asks for device verification, so login starts
        // VerificationActivity instead of finishing.
        UserLoginActivity a = open("95678901", "pass1234");
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(VerificationActivity.class.getName(), started[0].getComponent().getClassName());
        // Nothing is logged in until the code is confirmed.
        assertFalse(app().isLogin());

        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class, started[0]).setup().get();
        type(v, R.id.et_code, StubServer.sendSms(v, R.id.bt_send, "95678901"));
        v.findViewById(R.id.btn_confirm).performClick();
        waitFor(v::isFinishing);
        // Hands the verification result to the login screen as onActivityResult would, which lets
        // it complete the login.
        shadowOf(a).receiveResult(started[0], shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        waitFor(a::isFinishing);
        assertTrue(app().isLogin());
        assertEquals("bind01", app().getUserInfo().getRoleUsername());
    }
}
