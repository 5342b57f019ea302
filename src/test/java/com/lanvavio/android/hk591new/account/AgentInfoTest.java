/*
 * Tests the agent path against StubServer: each test logs in, builds a screen, acts on its views
 * and then checks either the next started activity or the profile StubServer returns. The second
 * test sends the form once incomplete, sees it refused, then completes it and sends it again.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.account.StubServer.type;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.UserAgentActivity;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The agent form: a licensed agent's name, sex and company, saved as the account's agent profile;
 * an agent whose licence is on the account posts without it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentInfoTest {
    @Test
    public void aLicensedAgentReachesThePostingForm() {
        StubServer.logIn("93456789", "pass1234");
        HousePostKindActivity kinds = Robolectric.buildActivity(HousePostKindActivity.class,
                new Intent().putExtra("postTypeId", "1")).setup().get();
        ListView list = kinds.findViewById(R.id.list_view);
        // performItemClick with a null view fires the list's item listener for row 0 without the
        // row being laid out.
        list.performItemClick(null, 0, 0);
        assertEquals(HousePublishActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLicensedAgentsFormIsSavedOnTheAccount() {
        // The token is kept so the saved profile can be read back from StubServer afterwards.
        String token = StubServer.logIn("mobile01", "pass1234");
        UserAgentActivity a = Robolectric.buildActivity(UserAgentActivity.class).setup().get();
        type(a, R.id.et_user_realname, "黃嘉欣");
        type(a, R.id.et_agent_num, "E-123456");
        type(a, R.id.et_company_name, "港島地產");
        // The first send has only the name, the agent number and the company filled in.
        a.findViewById(R.id.btn_do_send).performClick();
        // Refused on the screen: nothing is sent (no loading dialog) and the form stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.rb_sex_female).performClick();
        type(a, R.id.et_company_num2, "C-778899");
        type(a, R.id.et_address, "中環皇后大道中1號");
        a.findViewById(R.id.btn_do_send).performClick();
        // Finishing is the sign that the save went through. waitFor pumps the looper until the
        // answer arrives.
        waitFor(a::isFinishing);
        // Reads the account profile as the server now holds it, using the same token.
        JSONObject profile = StubServer.read("/Api/User/AccountManage?access_token=" + token).optJSONObject("data");
        // role and sex are compared as the stored codes, next to the typed agent number, company
        // and address.
        assertEquals("3", profile.optString("role"));
        assertEquals("E-123456", profile.optString("agent_num"));
        assertEquals("港島地產", profile.optString("company_name"));
        assertEquals("中環皇后大道中1號", profile.optString("address"));
        assertEquals("2", profile.optString("sex"));
    }
}
