/*
 * The first test follows the register link from the login screen and waits for the image code to
 * load. It then fills in the mobile, the image code, the SMS code and a password, ticks agreement
 * and submits. It checks that the app ends up logged in as that mobile and that StubServer accepts
 * the password. The second test turns the screen while the SMS code is being requested and checks
 * that no spinner stays showing.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.spinnerLeftShowingByATurn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.UserRegActivity;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Registration from the login screen: the image code, the SMS code, then the new account logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Test
    public void aNewMobileRegistersAndIsLoggedIn() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_user_reg).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserRegActivity.class.getName(), next.getComponent().getClassName());

        UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class, next).setup().get();
        String mobile = StubServer.newMobile();
        // StubServer.captcha looks up the image code by this device id, so the test reads it with
        // the same id the screen uses.
        String appId = DeviceIdUtils.getSoleId(reg);
        String[] image = {""};
        // The code the image shows, once the screen has loaded it from the server stand-in.
        waitFor(() -> !(image[0] = StubServer.captcha(appId)).isEmpty());
        type(reg, R.id.et_user_name, mobile);
        type(reg, R.id.et_check_verification, image[0]);
        // The SMS code comes from StubServer.sendSms, which is given the resend button and the
        // mobile.
        type(reg, R.id.et_check_code, StubServer.sendSms(reg, R.id.bt_re_send, mobile));
        type(reg, R.id.et_password, "secret88");
        ((CheckBox) reg.findViewById(R.id.cb_is_agree)).setChecked(true);
        reg.findViewById(R.id.btn_user_reg).performClick();
        waitFor(reg::isFinishing);
        // The login state is polled on its own once the screen is finishing, before the stored
        // user is read.
        waitFor(() -> BaseApplication.getInstance().isLogin());
        assertEquals(mobile, BaseApplication.getInstance().getUserInfo().getMobile());
        // A status "1" login with the password typed at registration shows that the server stored
        // it.
        assertTrue(StubServer.read("/Api/User/doLogin?user_username=" + mobile + "&user_pwd=secret88").optString("status").equals("1"));
    }

    @Test
    public void turningTheScreenWhileTheCodeIsSentLeavesNoSpinnerOnTheGoneWindow() {
        ActivityController<UserRegActivity> screen = Robolectric.buildActivity(UserRegActivity.class).setup();
        type(screen.get(), R.id.et_user_name, StubServer.newMobile());
        View resend = screen.get().findViewById(R.id.bt_re_send);
        // The screen is recreated while the SMS request is held back; false means the spinner that
        // the resend showed was not left showing.
        assertFalse(spinnerLeftShowingByATurn(screen, resend::performClick));
    }
}
