/*
 * Each test changes one profile field through its edit screen, then reads the saved value from
 * StubServer's AccountManage answer for the session token. Where the edit screen returns a result,
 * the test also checks that result and the profile row. openProfile opens the profile the way the
 * mine tab does. tapRow captures the edit screen's start-for-result intent, handBack delivers the
 * edit screen's result to the profile, and rowText rereads the row afterwards.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.MineTab;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.AccountInfo;
import com.lanvavio.android.hk591new.ui.AlterPasswordActivity;
import com.lanvavio.android.hk591new.ui.UserInfoActivity;
import com.lanvavio.android.hk591new.ui.UserNameActivity;
import com.lanvavio.android.hk591new.ui.UserRoleActivity;
import com.lanvavio.android.hk591new.ui.UserSexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Profile edits of the signed-in user, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void sexChoiceIsSavedAndHandedBack() {
        StubServer.signIn("tenant01", "pass1234");
        AccountInfo profile = new AccountInfo();
        // The profile goes in as "1" and the female button is chosen, so a "2" in both the result
        // and on the server shows a saved choice and not an echo of the input.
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

    @Test
    public void nameEditedFromTheProfileIsSavedAndShown() {
        String token = StubServer.logIn("mobile01", "pass1234");
        UserInfoActivity info = openProfile();
        ListView basic = info.findViewById(R.id.lv_about_1);
        // tapRow only peeks at the started intent, which leaves it for handBack to take later.
        UserNameActivity edit = Robolectric.buildActivity(UserNameActivity.class, tapRow(info, basic, 0)).setup().get();
        type(edit, R.id.et_name, "黃志明");
        edit.findViewById(R.id.head_right_btn).performClick();
        waitFor(edit::isFinishing);
        // The profile row changes only after the edit screen's result reaches it, which handBack
        // does here.
        handBack(info, edit);
        assertEquals("黃志明", rowText(info.findViewById(R.id.lv_about_1), 0));
        assertEquals("黃志明", StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data").optString("realname"));
    }

    @Test
    public void anEmptyNameIsRefusedWithWordsAboutIt() {
        StubServer.logIn("mobile01", "pass1234");
        UserInfoActivity info = openProfile();
        UserNameActivity edit = Robolectric.buildActivity(UserNameActivity.class, tapRow(info, info.findViewById(R.id.lv_about_1), 0)).setup().get();
        // An empty name is refused before any request is sent, so the toast can be checked without
        // waiting and the screen stays open.
        type(edit, R.id.et_name, "");
        edit.findViewById(R.id.head_right_btn).performClick();
        assertEquals("姓名及聯絡資料不能留空", ShadowToast.getTextOfLatestToast());
        assertEquals(false, edit.isFinishing());
    }

    @Test
    public void roleChosenFromTheProfileIsSaved() {
        String token = StubServer.logIn("mobile01", "pass1234");
        UserInfoActivity info = openProfile();
        UserRoleActivity role = Robolectric.buildActivity(UserRoleActivity.class, tapRow(info, info.findViewById(R.id.lv_about), 0)).setup().get();
        ListView roles = role.findViewById(R.id.lv_about);
        // Picks row 0 when the current role is "2" and row 1 otherwise, so the expected role, row
        // plus one, always differs from the current one and a save that did nothing would fail.
        int owner = "2".equals(BaseApplication.getInstance().getUserInfo().getRole()) ? 0 : 1;
        roles.performItemClick(roles.getAdapter().getView(owner, null, roles), owner, owner);
        role.findViewById(R.id.head_right_btn).performClick();
        waitFor(role::isFinishing);
        handBack(info, role);
        // The expected row label follows the same row choice: row 0 and row 1 each have their own
        // label.
        String name = owner == 0 ? "一般會員" : "業主";
        assertEquals(name, rowText(info.findViewById(R.id.lv_about), 0));
        assertEquals(String.valueOf(owner + 1), StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data").optString("role"));
        assertEquals(String.valueOf(owner + 1), BaseApplication.getInstance().getUserInfo().getRole());
    }

    @Test
    public void roleSavedFromTheProfileKeepsTheCompanyId() {
        // The account is newly registered, so the company id set below sits on an account that no
        // other test changes.
        String token = StubServer.logIn(StubServer.register(StubServer.newMobile(), "pass1234"), "pass1234");
        // Company id 77 is set directly on the server first. The role screen is then saved without
        // picking anything, so the only thing checked is that the save keeps this field.
        StubServer.read("/Api/User/doEditInfo?access_token=" + token + "&hid_company_id=77&address=Queens%20Road%201");
        UserInfoActivity info = openProfile();
        UserRoleActivity role = Robolectric.buildActivity(UserRoleActivity.class, tapRow(info, info.findViewById(R.id.lv_about), 0)).setup().get();
        role.findViewById(R.id.head_right_btn).performClick();
        waitFor(role::isFinishing);
        assertEquals("77", StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data").optString("company_id"));
    }

    @Test
    public void passwordChangedFromTheProfileLogsInAgain() {
        String mobile = StubServer.register(StubServer.newMobile(), "old12345");
        StubServer.logIn(mobile, "old12345");
        UserInfoActivity info = openProfile();
        info.findViewById(R.id.rl_alter_password).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(AlterPasswordActivity.class.getName(), next.getComponent().getClassName());

        AlterPasswordActivity alter = Robolectric.buildActivity(AlterPasswordActivity.class, next).setup().get();
        type(alter, R.id.et_cur_pass_word, "old12345");
        // A new password under 6 characters is refused with a toast that names 6.
        type(alter, R.id.et_new_password, "new67");
        type(alter, R.id.et_sure_new_password, "new67");
        alter.findViewById(R.id.btn_sure_submit).performClick();
        assertEquals("密碼長度不能小於6位字符！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        // The refused attempt leaves the screen open, so the valid pair is typed into the same
        // screen.
        type(alter, R.id.et_new_password, "new67890");
        type(alter, R.id.et_sure_new_password, "new67890");
        alter.findViewById(R.id.btn_sure_submit).performClick();
        // Changed, then logged in again with the new password.
        waitFor(alter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(alter).getResultCode());
        assertEquals(true, BaseApplication.getInstance().isLogin());
        // Status "0" for the old password and "1" for the new one on StubServer confirm the change
        // itself, apart from the app's own logged-in state.
        assertEquals("0", StubServer.read("/Api/User/doLogin?user_username=" + mobile + "&user_pwd=old12345").optString("status"));
        assertEquals("1", StubServer.read("/Api/User/doLogin?user_username=" + mobile + "&user_pwd=new67890").optString("status"));
    }

    /** The profile screen as the "mine" tab opens it, once it has loaded the account (its rows show then). */
    private static UserInfoActivity openProfile() {
        // MineTab.tap returns the intent that the mine tab starts for its user row.
        Intent profile = MineTab.tap(R.id.ll_user);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        // The account loads on a background thread, so the test runs the looper until the
        // change-password row becomes visible.
        waitFor(() -> info.findViewById(R.id.rl_alter_password).getVisibility() == View.VISIBLE);
        return info;
    }

    /**
     * Builds the row's view so that performItemClick has one to pass, then peeks at the
     * start-for-result intent without removing it.
     */
    private static Intent tapRow(Activity screen, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(screen).peekNextStartedActivityForResult().intent;
    }

    /**
     * Takes the intent the caller started for a result and delivers the edit screen's result code
     * and intent back to the caller, as the system does when that screen finishes.
     */
    private static void handBack(Activity caller, Activity edit) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Builds a new row view from the adapter each time, so the text reflects the adapter's current
     * data.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_item_text)).getText().toString();
    }
}
