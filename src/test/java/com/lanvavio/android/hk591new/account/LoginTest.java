package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.account.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.VerificationActivity;
import com.lanvavio.android.hk591new.ui.login.UserAddInfoLoginActivity;
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen that the "mine" tab opens: SMS code login, registration by SMS, password login, device binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static BaseApplication app() {
        return BaseApplication.getInstance();
    }

    private static UserVerifyLoginActivity open() {
        return Robolectric.buildActivity(UserVerifyLoginActivity.class).setup().get();
    }

    @Test
    public void smsCodeLogsInAKnownMobile() {
        UserVerifyLoginActivity a = open();
        type(a, R.id.user_sms_login_mobile, "91234567");
        a.findViewById(R.id.user_sms_login_send).performClick();
        type(a, R.id.user_sms_login_code, StubServer.sms("91234567"));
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
        a.findViewById(R.id.user_sms_login_send).performClick();
        String code = StubServer.sms("91234567");
        type(a, R.id.user_sms_login_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.user_sms_login_submit).performClick();
        waitFor(() -> "驗證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(app().isLogin());
    }

    @Test
    public void smsCodeForANewMobileRegistersIt() {
        String mobile = StubServer.newMobile();
        UserVerifyLoginActivity a = open();
        type(a, R.id.user_sms_login_mobile, mobile);
        a.findViewById(R.id.user_sms_login_send).performClick();
        type(a, R.id.user_sms_login_code, StubServer.sms(mobile));
        a.findViewById(R.id.user_sms_login_submit).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAddInfoLoginActivity.class.getName(), next.getComponent().getClassName());

        UserAddInfoLoginActivity info = Robolectric.buildActivity(UserAddInfoLoginActivity.class, next).setup().get();
        type(info, R.id.password_edit, "secret88");
        type(info, R.id.confirm_password_edit, "secret88");
        ((CheckBox) info.findViewById(R.id.register_menu_ckbox_1)).setChecked(true);
        info.findViewById(R.id.user_register_info_submit).performClick();
        waitFor(info::isFinishing);
        assertTrue(app().isLogin());
        assertEquals(mobile, app().getUserInfo().getUserMobile());
    }

    @Test
    public void passwordLoginOnTheSecondTab() {
        UserVerifyLoginActivity a = open();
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
        type(a, R.id.user_phone_login_mobile, "95678901");
        type(a, R.id.user_phone_login_password, "pass1234");
        a.findViewById(R.id.user_phone_login_submit).performClick();
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(VerificationActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(app().isLogin());

        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class, started[0]).setup().get();
        v.findViewById(R.id.bt_send).performClick();
        type(v, R.id.et_code, StubServer.sms("95678901"));
        v.findViewById(R.id.btn_confirm).performClick();
        waitFor(v::isFinishing);
        shadowOf(a).receiveResult(started[0], shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        waitFor(a::isFinishing);
        assertTrue(app().isLogin());
    }
}
