/*
 * Walks the reset flow one screen at a time. Each activity is built from the intent the previous
 * screen started, and the test waits for StubServer's answers in between. At the end it checks
 * that the old password is refused and the new one returns an access token. The second test turns
 * the screen while the code request is pending and checks that the spinner does not stay showing
 * on the destroyed window.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.spinnerLeftShowingByATurn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.UserCodeActivity;
import com.lanvavio.android.hk591new.ui.UserForgetActivity;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.UserPassWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The forgotten password, from the login screen's link: a code sent to the mobile, checked, then a new password that logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Test
    public void theCodeSentToTheMobileLetsANewPasswordBeSet() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_user_forget).performClick();
        // The one-element array lets the waitFor lambdas below store the next intent, since a
        // plain local variable cannot be reassigned inside a lambda.
        Intent[] next = {shadowOf(login).getNextStartedActivity()};
        assertEquals(UserForgetActivity.class.getName(), next[0].getComponent().getClassName());

        UserForgetActivity forget = Robolectric.buildActivity(UserForgetActivity.class, next[0]).setup().get();
        type(forget, R.id.et_mobile, "96789012");
        forget.findViewById(R.id.bt_next).performClick();
        // The next screen starts only after the server has answered, so the test runs the looper
        // until an intent appears.
        waitFor(() -> (next[0] = shadowOf(forget).getNextStartedActivity()) != null);
        assertEquals(UserCodeActivity.class.getName(), next[0].getComponent().getClassName());

        UserCodeActivity code = Robolectric.buildActivity(UserCodeActivity.class, next[0]).setup().get();
        // The SMS code is read back from StubServer's record for this mobile and is not a fixed
        // value.
        type(code, R.id.et_code, StubServer.read("/stub/sms?mobile=96789012").optString("code"));
        code.findViewById(R.id.bt_next).performClick();
        waitFor(() -> (next[0] = shadowOf(code).getNextStartedActivity()) != null);
        assertEquals(UserPassWordActivity.class.getName(), next[0].getComponent().getClassName());

        UserPassWordActivity pass = Robolectric.buildActivity(UserPassWordActivity.class, next[0]).setup().get();
        // The password is built from the clock, so if nanoTime % 100000 is 42917 the password is
        // "new42917", and repeated runs set different passwords.
        String password = "new" + System.nanoTime() % 100000;
        type(pass, R.id.et_password, password);
        pass.findViewById(R.id.bt_next).performClick();
        waitFor(pass::isFinishing);

        // Status "0" for the old password of forget01 shows that the reset replaced it, and an
        // access token for the new one shows that it logs in.
        assertEquals("0", StubServer.read("/Api/User/doLogin?user_username=forget01&user_pwd=pass1234").optString("status"));
        assertNotNull(StubServer.read("/Api/User/doLogin?user_username=forget01&user_pwd=" + password)
                .optJSONObject("data").optString("access_token", null));
    }

    @Test
    public void turningTheScreenWhileTheCodeIsSentLeavesNoSpinnerOnTheGoneWindow() {
        ActivityController<UserForgetActivity> screen = Robolectric.buildActivity(UserForgetActivity.class).setup();
        type(screen.get(), R.id.et_mobile, "96789012");
        View next = screen.get().findViewById(R.id.bt_next);
        // The helper holds background work back, clicks, recreates the activity and then lets the
        // answer through; false means the spinner was no longer showing once its window was gone.
        assertFalse(spinnerLeftShowingByATurn(screen, next::performClick));
    }
}
