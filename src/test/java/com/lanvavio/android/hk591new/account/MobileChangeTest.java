package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.UserNewMobileActivity;
import com.lanvavio.android.hk591new.ui.UserReMobileActivity;
import com.lanvavio.android.hk591new.ui.UserSuccessMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the account's mobile: a code to the current number, then one to the new number. */
@RunWith(RobolectricTestRunner.class)
public class MobileChangeTest {
    @Test
    public void bothCodesMoveTheAccountToTheNewMobile() {
        String token = StubServer.logIn("mobile01", "pass1234");
        String current = BaseApplication.getInstance().getUserInfo().getMobile();
        Intent intent = new Intent(BaseApplication.getInstance(), UserReMobileActivity.class).putExtra("mobile", current);
        UserReMobileActivity old = Robolectric.buildActivity(UserReMobileActivity.class, intent).setup().get();
        type(old, R.id.et_code, StubServer.sendSms(old, R.id.bt_re_send, current));
        old.findViewById(R.id.bt_next).performClick();
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(old).getNextStartedActivity()) != null);
        assertEquals(UserNewMobileActivity.class.getName(), next[0].getComponent().getClassName());

        UserNewMobileActivity changed = Robolectric.buildActivity(UserNewMobileActivity.class, next[0]).setup().get();
        String mobile = StubServer.newMobile();
        type(changed, R.id.et_new_mobile, mobile);
        type(changed, R.id.et_code, StubServer.sendSms(changed, R.id.bt_re_send, mobile));
        changed.findViewById(R.id.bt_next).performClick();
        waitFor(() -> (next[0] = shadowOf(changed).getNextStartedActivity()) != null);
        assertEquals(UserSuccessMobileActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(mobile, StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data").optString("mobile"));
        waitFor(() -> mobile.equals(BaseApplication.getInstance().getUserInfo().getMobile()));
    }
}
