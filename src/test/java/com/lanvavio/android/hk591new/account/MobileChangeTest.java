/*
 * Tests the two-step mobile change. changeMobile walks through UserReMobileActivity, which
 * confirms a code sent to the current mobile, then UserNewMobileActivity, which confirms a code
 * sent to a fresh mobile. It returns that mobile once UserSuccessMobileActivity has been started.
 * Because Robolectric records starts rather than performing them, each screen is built from the
 * intent the previous one started. The tests check the change on StubServer and in
 * BaseApplication's user info; for an account registered by mobile, they also check that login
 * then works only with the new number.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.UserNewMobileActivity;
import com.lanvavio.android.hk591new.ui.UserReMobileActivity;
import com.lanvavio.android.hk591new.ui.UserSuccessMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Changing the account's mobile: a code to the current number, then one to the new number. */
@RunWith(RobolectricTestRunner.class)
public class MobileChangeTest {
    /** Changes the signed-in account's mobile through both code screens; gives the new mobile. */
    private static String changeMobile() {
        // The current mobile comes from the signed-in user, so a test must log in before calling
        // this.
        String current = BaseApplication.getInstance().getUserInfo().getMobile();
        Intent intent = new Intent(BaseApplication.getInstance(), UserReMobileActivity.class).putExtra("mobile", current);
        UserReMobileActivity old = Robolectric.buildActivity(UserReMobileActivity.class, intent).setup().get();
        // The code is the one StubServer.sendSms gives for the current number, the same number the
        // screen was started with.
        type(old, R.id.et_code, StubServer.sendSms(old, R.id.bt_re_send, current));
        old.findViewById(R.id.bt_next).performClick();
        // A one-element array lets the polling lambda store the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] next = {null};
        // getNextStartedActivity removes the intent it returns, so the poll keeps it the moment it
        // is non-null instead of asking twice.
        waitFor(() -> (next[0] = shadowOf(old).getNextStartedActivity()) != null);
        assertEquals(UserNewMobileActivity.class.getName(), next[0].getComponent().getClassName());

        // The new-mobile screen is built from the very intent the first screen started, carrying
        // whatever that step passed on.
        UserNewMobileActivity changed = Robolectric.buildActivity(UserNewMobileActivity.class, next[0]).setup().get();
        // A number no account uses, so the server can take it as the new mobile.
        String mobile = StubServer.newMobile();
        type(changed, R.id.et_new_mobile, mobile);
        type(changed, R.id.et_code, StubServer.sendSms(changed, R.id.bt_re_send, mobile));
        changed.findViewById(R.id.bt_next).performClick();
        waitFor(() -> (next[0] = shadowOf(changed).getNextStartedActivity()) != null);
        assertEquals(UserSuccessMobileActivity.class.getName(), next[0].getComponent().getClassName());
        return mobile;
    }

    @Test
    public void bothCodesMoveTheAccountToTheNewMobile() {
        String token = StubServer.logIn("mobile01", "pass1234");
        String mobile = changeMobile();
        // The server's account record, read with the token from before the change, must hold the
        // new mobile, so the session outlives the change.
        assertEquals(mobile, StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data").optString("mobile"));
        // The app's stored user info is polled, since it may change only after the server has
        // answered.
        waitFor(() -> mobile.equals(BaseApplication.getInstance().getUserInfo().getMobile()));
    }

    @Test
    public void anAccountRegisteredBySmsStaysSignedInAndSignsInByTheNewMobileOnly() {
        // register gives back the fresh mobile it registered, and the account's user name follows
        // that mobile, as the wait below expects.
        String old = StubServer.register(StubServer.newMobile(), "pass1234");
        StubServer.logIn(old, "pass1234");
        String mobile = changeMobile();
        // the session carries on under the new number, which the next start signs in by
        waitFor(() -> BaseApplication.getInstance().isLogin() && mobile.equals(BaseApplication.getInstance().getUserInfo().getMobile())
                && mobile.equals(BaseApplication.getInstance().getUserInfo().getUserName()));
        // Logging in by the old number must fail: the loading dialog closes with the answer and
        // the screen stays open.
        UserLoginActivity byOld = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(byOld, R.id.et_user_name, old);
        type(byOld, R.id.et_pass_word, "pass1234");
        byOld.findViewById(R.id.btn_user_login).performClick();
        // Taken straight after the tap, so this is the loading dialog the login opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(byOld.isFinishing());
        // Signing in by the new number through StubServer is the last check.
        StubServer.logIn(mobile, "pass1234");
    }
}
