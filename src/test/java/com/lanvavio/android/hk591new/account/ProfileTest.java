package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.AccountInfo;
import com.lanvavio.android.hk591new.ui.UserSexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profile edits of the signed-in user, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void sexChoiceIsSavedAndHandedBack() {
        StubServer.signIn("tenant01", "pass1234");
        AccountInfo profile = new AccountInfo();
        profile.setSex("1");
        Intent intent = new Intent(BaseApplication.getInstance(), UserSexActivity.class).putExtra("userInfo", profile);
        UserSexActivity a = Robolectric.buildActivity(UserSexActivity.class, intent).setup().get();
        a.findViewById(R.id.rb_sex_female).performClick();
        a.findViewById(R.id.head_right_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("2", ((AccountInfo) shadowOf(a).getResultIntent().getSerializableExtra("userInfo")).getSex());
        String token = BaseApplication.getInstance().getUserInfo().getAccessToken();
        assertEquals("2", StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data").optString("sex"));
    }
}
