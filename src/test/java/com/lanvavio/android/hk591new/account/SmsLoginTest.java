/*
 * Tests UserVerifyLoginActivity, the login screen the mine tab opens when nobody is signed in. An
 * SMS code for a known mobile logs in and a wrong code is refused. A code for an unknown mobile
 * leads to UserAddInfoLoginActivity to set a password and register. The password tab logs in
 * directly or first sends the user to VerificationActivity or CheckCodeActivity, depending on the
 * account. Each test types into the fields, taps submit, waits for the screen to finish, the
 * loading dialog to close or an intent to start, then reads the outcome from BaseApplication.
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
import android.widget.CheckBox;

import com.lanvavio.android.hk591new.MineTab;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.CheckCodeActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.VerificationActivity;
import com.lanvavio.android.hk591new.ui.login.UserAddInfoLoginActivity;
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen that the "mine" tab opens: SMS code login, registration by SMS, password login,
 * device binding, and certifying the mobile by a code.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    private static BaseApplication app() {
        return BaseApplication.getInstance();
    }

    /**
     * Builds the screen directly, without the mine tab, for tests that do not check how it is
     * reached.
     */
    private static UserVerifyLoginActivity open() {
        return Robolectric.buildActivity(UserVerifyLoginActivity.class).setup().get();
    }

    @Test
    public void smsCodeLogsInAKnownMobile() {
        // With nobody signed in, ll_user leads to the SMS login screen.
        Intent login = MineTab.tap(R.id.ll_user);
        assertEquals(UserVerifyLoginActivity.class.getName(), login.getComponent().getClassName());
        UserVerifyLoginActivity a = Robolectric.buildActivity(UserVerifyLoginActivity.class, login).setup().get();
        type(a, R.id.user_sms_login_mobile, "91234567");
        type(a, R.id.user_sms_login_code, StubServer.sendSms(a, R.id.user_sms_login_send, "91234567"));
        a.findViewById(R.id.user_sms_login_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(app().isLogin());
        assertEquals("陳小明", app().getUserInfo().getRealName());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        UserVerifyLoginActivity a = open();
        type(a, R.id.user_sms_login_mobile, "91234567");
        String code = StubServer.sendSms(a, R.id.user_sms_login_send, "91234567");
        // A code that cannot be the one sent: 000000, or 111111 if 000000 happens to be the code
        // sent.
        type(a, R.id.user_sms_login_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.user_sms_login_submit).performClick();
        // The loading dialog closes when the server's answer arrives.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertFalse(app().isLogin());
    }

    @Test
    public void smsCodeForANewMobileRegistersIt() {
        String mobile = StubServer.newMobile();
        UserVerifyLoginActivity a = open();
        type(a, R.id.user_sms_login_mobile, mobile);
        type(a, R.id.user_sms_login_code, StubServer.sendSms(a, R.id.user_sms_login_send, mobile));
        a.findViewById(R.id.user_sms_login_submit).performClick();
        waitFor(a::isFinishing);
        // The screen finishes and starts the info screen, where the new account gets its password.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAddInfoLoginActivity.class.getName(), next.getComponent().getClassName());

        UserAddInfoLoginActivity info = Robolectric.buildActivity(UserAddInfoLoginActivity.class, next).setup().get();
        type(info, R.id.password_edit, "secret88");
        type(info, R.id.confirm_password_edit, "secret88");
        ((CheckBox) info.findViewById(R.id.register_menu_ckbox_1)).setChecked(true);
        info.findViewById(R.id.user_register_info_submit).performClick();
        waitFor(info::isFinishing);
        assertTrue(app().isLogin());
        // The logged-in account's mobile must be the one that was typed.
        assertEquals(mobile, app().getUserInfo().getUserMobile());
    }

    @Test
    public void passwordLoginOnTheSecondTab() {
        UserVerifyLoginActivity a = open();
        // The password tab has its own fields, separate from the SMS tab's.
        a.findViewById(R.id.user_phone_login_tab).performClick();
        type(a, R.id.user_phone_login_mobile, "92345678");
        type(a, R.id.user_phone_login_password, "pass1234");
        a.findViewById(R.id.user_phone_login_submit).performClick();
        waitFor(a::isFinishing);
        assertTrue(app().isLogin());
        assertEquals("owner01", app().getUserInfo().getRoleUsername());
    }

    @Test
    public void anUnboundDeviceVerifiesTheMobileThenLogsIn() {
        UserVerifyLoginActivity a = open();
        a.findViewById(R.id.user_phone_login_tab).performClick();
        type(a, R.id.user_phone_login_mobile, "98901234");
        type(a, R.id.user_phone_login_password, "pass1234");
        a.findViewById(R.id.user_phone_login_submit).performClick();
        Intent[] started = {null};
        // The poll keeps the intent it finds, since getNextStartedActivity removes it.
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(VerificationActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(app().isLogin());

        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class, started[0]).setup().get();
        type(v, R.id.et_code, StubServer.sendSms(v, R.id.bt_send, "98901234"));
        v.findViewById(R.id.btn_confirm).performClick();
        waitFor(v::isFinishing);
        // Hands the verification result back to the login screen, which then completes the login.
        shadowOf(a).receiveResult(started[0], shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        waitFor(a::isFinishing);
        assertTrue(app().isLogin());
    }

    @Test
    public void anUncertifiedMobileIsCertifiedByCodeThenLoggedIn() {
        UserVerifyLoginActivity a = open();
        a.findViewById(R.id.user_phone_login_tab).performClick();
        type(a, R.id.user_phone_login_mobile, "94567890");
        type(a, R.id.user_phone_login_password, "pass1234");
        a.findViewById(R.id.user_phone_login_submit).performClick();
        // For 94567890 the screen finishes and starts CheckCodeActivity instead of logging in.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckCodeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app().isLogin());

        CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, next).setup().get();
        // The code the login sent to the mobile.
        type(check, R.id.et_code, StubServer.read("/stub/sms?mobile=94567890").optString("code"));
        check.findViewById(R.id.bt_next).performClick();
        waitFor(check::isFinishing);
        // Confirming the code starts MainActivity, and the user is logged in under the mobile just
        // certified.
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app().isLogin());
        assertEquals("94567890", app().getUserInfo().getUserMobile());
    }
}
